/*
 * Robolectric tests of the local media modules of MainActivity: Pictures, Videos and Music. Each
 * test writes sample files into a temporary folder and installs a stub MediaStore provider over
 * them before the activity launches. The tests open a module, wait with settle() and list() until
 * the recycler shows an expected number of rows, then click into folders and files. They check the
 * screen's fragment, the titles, the row texts, the player bar and the intents started. settle()
 * is also used by ImageViewerTest to wait on the main looper.
 */
package app.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.TestSupport;
import com.appyet.activity.ImageViewerActivity;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.bima.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.MediaStoreProvider;
import stubs.server.SampleMedia;

/**
 * The local media modules as the user opens them: folders, a folder's files, playing and viewing them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    public File root;
    public MainActivity activity;
    public ApplicationContext appContext;

    @Before
    public void setUp() throws Exception {
        root = SampleMedia.write(temp.newFolder("media"));
        // The provider is installed before the launch, so the activity's first media queries
        // already see the sample files.
        MediaStoreProvider.install(root);
        activity = TestSupport.launch();
        appContext = TestSupport.appContext();
    }

    // Runs the main thread, the clock going on, until the condition holds
    public static void settle(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits until the recycler has an adapter and exactly count bound children, then looks the
     * recycler up again. The screen may have replaced the recycler, so no reference kept from
     * inside the lambda is returned.
     */
    public RecyclerView list(int count) {
        settle(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler);
            return list != null && list.getAdapter() != null && list.getChildCount() == count;
        });
        return activity.findViewById(R.id.recycler);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /** Opens the module, then the folder at that place of its list. */
    public RecyclerView openFolder(String module, int folderCount, int folder, int fileCount) {
        TestSupport.openModule(activity, module);
        list(folderCount).getChildAt(folder).performClick();
        settle(() -> !(screen() instanceof LocalAlbumFragment));
        return list(fileCount);
    }

    @Test
    public void aModuleListsItsFoldersWithTheirCountsAndAFolderItsFiles() {
        TestSupport.openModule(activity, "Pictures");
        RecyclerView folders = list(2);
        assertTrue(screen() instanceof LocalAlbumFragment);
        assertEquals("Camera", text(folders.getChildAt(0), R.id.media_file_name));
        // Counts are shown as text: two files in Camera and one in Music.
        assertEquals("2", text(folders.getChildAt(0), R.id.media_folder_count));
        assertEquals("Music", text(folders.getChildAt(1), R.id.media_file_name));
        assertEquals("1", text(folders.getChildAt(1), R.id.media_folder_count));

        folders.getChildAt(0).performClick();
        settle(() -> screen() instanceof LocalMediaFragment);
        RecyclerView files = list(2);
        LocalMediaFragment fragment = (LocalMediaFragment) screen();
        // IMG_0002 is the first file of the folder, ahead of IMG_0001.
        assertEquals(new File(root, "Camera/IMG_0002.png").getPath(), fragment.adapter.getItem(0).path);
        // A folder's title is "module - folder"; going back restores the plain module name.
        assertEquals("Pictures - Camera", activity.getSupportActionBar().getTitle());
        // Pictures hide the info overlay, while videos show it with their length.
        assertEquals(View.GONE, files.getChildAt(0).findViewById(R.id.media_info).getVisibility());

        // Back returns to the folders
        activity.onBackPressed();
        settle(() -> screen() instanceof LocalAlbumFragment);
        list(2);
        assertEquals("Pictures", activity.getSupportActionBar().getTitle());

        // a video shows its length on its artwork
        activity.onBackPressed();
        RecyclerView videos = openFolder("Videos", 1, 0, 1);
        assertEquals("Videos - Movies", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, videos.getChildAt(0).findViewById(R.id.media_info).getVisibility());
        // The clip's length is shown as minutes and seconds.
        assertEquals("00:05", text(videos.getChildAt(0), R.id.media_info_text));
    }

    @Test
    public void anAudioFolderListsItsTracksWithAlbumArtAndLength() {
        RecyclerView tracks = openFolder("Music", 1, 0, 2);
        LocalAudioFragment fragment = (LocalAudioFragment) screen();
        assertEquals("Music - Music", activity.getSupportActionBar().getTitle());
        assertEquals("tone", text(tracks.getChildAt(0), R.id.media_file_name));
        assertEquals("00:02", text(tracks.getChildAt(0), R.id.media_folder_duration));
        assertEquals("chime", text(tracks.getChildAt(1), R.id.media_file_name));
        assertEquals("00:01", text(tracks.getChildAt(1), R.id.media_folder_duration));
        // The album art URI is built from the bucket id of the Music folder, as the provider
        // reports it.
        String albumArt = "content://media/external/audio/albumart/" + MediaStoreProvider.bucketId(new File(root, "Music"));
        assertEquals(albumArt, fragment.adapter.getItem(0).thumbnail);

        // the folder's tile shows the album art of its newest track
        activity.onBackPressed();
        settle(() -> screen() instanceof LocalAlbumFragment);
        list(1);
        assertEquals(albumArt, ((LocalAlbumFragment) screen()).adapter.getItem(0).thumbnail);
    }

    @Test
    public void tappingATrackOrAVideoPlaysItOnThePlayerBar() {
        RecyclerView tracks = openFolder("Music", 1, 0, 2);
        tracks.getChildAt(0).performClick();
        // A tap starts playback at once and plays the file by its file URI.
        assertTrue(appContext.playerManager.player.getPlayWhenReady());
        assertEquals(Uri.fromFile(new File(root, "Music/tone.wav")),
                appContext.playerManager.player.getCurrentMediaItem().playbackProperties.uri);
        View bar = activity.findViewById(R.id.player_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("tone", text(bar, R.id.player_title));
        // The video area of the bar stays hidden for audio and is shown once a video plays.
        assertEquals(View.GONE, bar.findViewById(R.id.player_video).getVisibility());

        // scrolling the list up hides the toolbar and the player bar, down shows them
        scroll(tracks, 120);
        assertFalse(activity.isToolbarShown());
        assertEquals(View.GONE, bar.getVisibility());
        scroll(tracks, -120);
        assertTrue(activity.isToolbarShown());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // the bar's button pauses
        bar.findViewById(R.id.player_play_pause).performClick();
        // After the bar's button, playWhenReady is false, so the player stays paused.
        assertFalse(appContext.playerManager.player.getPlayWhenReady());

        // Two backs leave the folder and then the module, so Videos opens fresh from the menu.
        activity.onBackPressed();
        activity.onBackPressed();
        openFolder("Videos", 1, 0, 1).getChildAt(0).performClick();
        assertEquals(Uri.fromFile(new File(root, "Movies/clip.mp4")),
                appContext.playerManager.player.getCurrentMediaItem().playbackProperties.uri);
        assertEquals("clip", text(bar, R.id.player_title));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.player_video).getVisibility());
    }

    public static void scroll(RecyclerView list, int dy) {
        // Wraps a direct onScrolled call with a down and an up touch, so the list sees a finger
        // drag. A positive dy moves the content up by that many pixels, and a negative one moves
        // it back.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.onScrolled(0, dy);
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300 - dy, 0));
    }

    @Test
    public void tappingAPictureOpensTheViewerOnTheFolderPictures() {
        openFolder("Pictures", 2, 0, 2).getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a request started from a fragment carries
        // extra bits above them.
        assertEquals(10013, started.requestCode & 0xffff);
        assertEquals(Arrays.asList(new File(root, "Camera/IMG_0002.png").getPath(), new File(root, "Camera/IMG_0001.png").getPath()),
                intent.getStringArrayListExtra("IMAGE_LINKS"));
        // The viewer gets the whole folder in list order and opens on the tapped second picture,
        // with downloads off and the gallery button on.
        assertEquals(1, intent.getIntExtra("SELECTED_POSITION", -1));
        assertFalse(intent.getBooleanExtra("SHOW_DOWNLOAD", true));
        assertTrue(intent.getBooleanExtra("SHOW_GALLERY_BUTTON", false));
    }

    @Test
    public void aPicturesFolderListsItsPicturesWhereTheImageTableHasNoDuration() {
        // Makes the stub image table report no duration column, to check that pictures still list
        // without it.
        MediaStoreProvider.imagesHaveDuration = false;
        openFolder("Pictures", 2, 0, 2);
        assertEquals(new File(root, "Camera/IMG_0002.png").getPath(), ((LocalMediaFragment) screen()).adapter.getItem(0).path);
    }

    @Test
    public void aFolderWithNoFilesShowsTheEmptyText() {
        TestSupport.openModule(activity, "Pictures");
        RecyclerView folders = list(2);
        // The files are deleted after the folder list has loaded, so Camera is still shown but has
        // nothing in it when opened.
        for (File file : new File(root, "Camera").listFiles()) {
            assertTrue(file.delete());
        }
        folders.getChildAt(0).performClick();
        settle(() -> activity.findViewById(R.id.empty) != null && activity.findViewById(R.id.empty).isShown());
        assertEquals("No media files", ((TextView) activity.findViewById(R.id.empty)).getText().toString());
        // With no files the list itself is hidden and only the empty text shows.
        assertEquals(View.GONE, activity.findViewById(R.id.recycler).getVisibility());
    }
}
