/*
 * Robolectric tests of the Downloads module, which lists the files of the download folder. Each
 * test writes sample files with chosen modification times, opens the module, and waits with
 * LocalMediaTest.settle until the list has the expected rows. The rows are then checked for title,
 * size, date and icon. The first test also deletes a file through its row menu. The second scrolls
 * a long list so that recycled rows are rebound for a track and a picture.
 */
package app.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Date;

import app.util.DateTimeUtils;
import stubs.server.SampleMedia;

/**
 * The Downloads module: the files of the download folder with their name, date, size and icon.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Test
    public void listsTheDownloadedFilesWithNameDateSizeAndIconAndDeletesOne() throws Exception {
        ApplicationContext appContext = TestSupport.appContext();
        appContext.downloadHelper.prepareDownloadFolder();
        File folder = appContext.downloadHelper.getDownloadFolder();
        // Each file's modification time steps back from this base, so the rows come newest first:
        // notes, song, photo.
        long time = 1_700_000_000_000L;
        // 1536 bytes is 1.5 × 1024, shown as "1.5 KB".
        SampleMedia.write(new File(folder, "notes.txt"), new byte[1536], time);
        SampleMedia.wav(new File(folder, "song.wav"), 440, 1, time - 60_000);
        SampleMedia.png(new File(folder, "holiday photo.png"), java.awt.Color.RED, time - 120_000);

        MainActivity activity = TestSupport.launch();
        TestSupport.openModule(activity, "Downloads");
        RecyclerView list = activity.findViewById(R.id.recycler);
        LocalMediaTest.settle(() -> list.getChildCount() == 3);

        View notes = list.getChildAt(0);
        assertEquals("notes.txt", LocalMediaTest.text(notes, R.id.title));
        assertEquals("1.5 KB", LocalMediaTest.text(notes, R.id.size));
        // The expected date comes from the app's own formatter, so the check does not depend on
        // the device locale.
        assertEquals(DateTimeUtils.formatDate(appContext, new Date(time), null), LocalMediaTest.text(notes, R.id.modified));
        // A text file gets the generic file icon.
        assertEquals(R.drawable.ic_insert_drive_file_grey600_24dp, iconOf(notes));

        View song = list.getChildAt(1);
        assertEquals("song.wav", LocalMediaTest.text(song, R.id.title));
        assertEquals("15.7 KB", LocalMediaTest.text(song, R.id.size));
        assertEquals(R.drawable.ic_audio, iconOf(song));

        // a picture shows itself, whatever its name
        SimpleDraweeView photoIcon = list.getChildAt(2).findViewById(R.id.icon);
        // A controller means the picture is loaded as an image, not set from a resource icon.
        assertNotNull(photoIcon.getController());

        // the file's menu deletes it
        song.findViewById(R.id.context).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        LocalMediaTest.settle(() -> list.getChildCount() == 2);
        assertFalse(new File(folder, "song.wav").exists());
        // With the song gone, the photo moves up to index 1.
        assertEquals("holiday photo.png", LocalMediaTest.text(list.getChildAt(1), R.id.title));
    }

    @Test
    public void aRowScrolledInForAPictureOrATrackIsNotTinted() throws Exception {
        File folder = TestSupport.appContext().downloadHelper.getDownloadFolder();
        folder.mkdirs();
        long time = 1_700_000_000_000L;
        for (int i = 0; i < 20; i++) {
            // time + i makes every text file newer than the track and the picture, so those two
            // come last.
            SampleMedia.write(new File(folder, "notes" + i + ".txt"), new byte[10], time + i);
        }
        SampleMedia.wav(new File(folder, "song.wav"), 440, 1, time - 1000);
        SampleMedia.png(new File(folder, "photo.png"), java.awt.Color.RED, time - 2000);

        MainActivity activity = TestSupport.launch();
        TestSupport.openModule(activity, "Downloads");
        RecyclerView list = activity.findViewById(R.id.recycler);
        LocalMediaTest.settle(() -> list.getChildCount() > 0);
        // the rows of the text files scrolled away come back for the track and the picture
        for (int i = 0; i < 30; i++) {
            // Thirty steps of 50 px scroll the list so rows used for text files are reused further
            // down.
            list.scrollBy(0, 50);
        }
        LocalMediaTest.settle(() -> LocalMediaTest.text(list.getChildAt(list.getChildCount() - 1), R.id.title).equals("photo.png"));
        for (int i = 1; i <= 2; i++) {
            // A tint left over from a text-file row on either of the last two icons would fail
            // here.
            assertNull(((SimpleDraweeView) list.getChildAt(list.getChildCount() - i).findViewById(R.id.icon)).getColorFilter());
        }
    }

    /**
     * Reads, through the Robolectric shadow, the resource id the row's icon drawable was created
     * from; it suits only rows whose icon is a resource drawable.
     */
    public static int iconOf(View row) {
        SimpleDraweeView icon = row.findViewById(R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
