/*
 * Robolectric tests of ImageViewerActivity, with native graphics so real PNGs can decode. The
 * activity is started with the extras its callers send: IMAGE_LINKS, SELECTED_POSITION and
 * optional flags for downloading, cookies, the gallery and "open in". Before each test, sample
 * media is written to a temporary folder and two of its pictures are served as a.png and b.png by
 * a fresh server, and links holds their URLs in that order. start() builds the activity through
 * its lifecycle and waits for the pager. Tests then work the pager, the menu and the buttons, and
 * check the started intents, activity results, download requests and toasts.
 */
package app.explore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.GridView;

import com.appyet.TestSupport;
import com.appyet.activity.ImageViewerActivity;
import com.appyet.mediapicker.MultiImageSelectorActivity;
import com.appyet.view.PhotoViewPager;
import com.bima.app.R;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.viewpagerindicator.LinePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import me.relex.photodraweeview.PhotoDraweeView;
import stubs.server.SampleMedia;
import stubs.server.StaticWebServer;

/**
 * The image viewer, started with the extras its callers send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {

    /**
     * A new folder for each test, removed by the rule afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    public File root;
    public StaticWebServer server;
    /**
     * a.png first and b.png second, so position 1 always means b.png in these tests.
     */
    public ArrayList<String> links;

    @Before
    public void setUp() throws Exception {
        root = SampleMedia.write(temp.newFolder("media"));
        server = new StaticWebServer();
        // The served bytes are the sample files themselves, which lets the share test compare the
        // cached image with IMG_0001 byte for byte.
        server.put("/a.png", "image/png", Files.readAllBytes(new File(root, "Camera/IMG_0001.png").toPath()));
        server.put("/b.png", "image/png", Files.readAllBytes(new File(root, "Camera/IMG_0002.png").toPath()));
        links = new ArrayList<>(Arrays.asList(server.url("/a.png"), server.url("/b.png")));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * setup() runs create, start and resume, and the pager may appear only after the main looper
     * has run, hence the settle.
     */
    public ImageViewerActivity start(Intent intent) {
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        LocalMediaTest.settle(() -> activity.findViewById(R.id.pager) != null);
        return activity;
    }

    public Intent viewerIntent(int position) {
        return new Intent(TestSupport.appContext(), ImageViewerActivity.class)
                .putExtra("SELECTED_POSITION", position).putStringArrayListExtra("IMAGE_LINKS", links);
    }

    public static ImageViewerFragment viewer(ImageViewerActivity activity) {
        // The viewer fragment sits directly in the activity's content view rather than in a layout
        // container.
        return (ImageViewerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Sends a down and an up at the same point 50ms apart. It then advances past 600ms, so that a
     * single tap held back to rule out a double tap gets delivered.
     */
    public static void tap(PhotoDraweeView view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        LocalMediaTest.settle(() -> SystemClock.uptimeMillis() > now + 600);
    }

    @Test
    public void swipingMovesBetweenTheImagesTheIndicatorFollowsAndATapTogglesTheBars() {
        // as a local pictures folder opens it
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(new File(root, "Camera/IMG_0002.png").getPath(),
                new File(root, "Camera/IMG_0001.png").getPath()));
        ImageViewerActivity activity = start(new Intent(TestSupport.appContext(), ImageViewerActivity.class)
                .putExtra("SELECTED_POSITION", 1).putExtra("SHOW_DOWNLOAD", false).putStringArrayListExtra("IMAGE_LINKS", paths));
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        LinePageIndicator indicator = activity.findViewById(R.id.indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The line indicator starts on the selected page and follows the pager when it changes.
        assertEquals(1, indicator.currentPage);

        pager.setCurrentItem(0);
        LocalMediaTest.settle(() -> viewer(activity).position == 0);
        assertEquals(0, indicator.currentPage);

        // the page shows its image
        PhotoDraweeView photo = pager.getChildAt(0).findViewById(R.id.image);
        // The tap is only tried once the page holds its image.
        LocalMediaTest.settle(() -> photo.getHierarchy().hasImage());
        // Each tap toggles the action bar: it hides the bar when shown and shows it when hidden.
        assertTrue(activity.getSupportActionBar().isShowing());
        tap(photo);
        assertFalse(activity.getSupportActionBar().isShowing());
        tap(photo);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void downloadAsksTheDownloadManagerWithTheCookieOfTheImagesHostOnly() {
        // Granting the storage permission up front keeps the download from waiting on a permission
        // prompt.
        shadowOf(TestSupport.appContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cookie domain is the host the links are served from, so the download request carries
        // the cookie.
        ImageViewerActivity activity = start(viewerIntent(1).putExtra("COOKIE_DOMAIN", "127.0.0.1").putExtra("COOKIE_STRING", "sid=42"));
        shadowOf(activity).clickMenuItem(R.id.menu_download);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(Uri.parse(links.get(1)), request.getUri());
        // The destination comes from the download helper for the last path segment of the link,
        // b.png.
        assertEquals(TestSupport.appContext().downloadHelper.getDownloadUri("b.png"), request.getDestination());
        assertTrue(request.getRequestHeaders().contains(new Pair<>("Cookie", "sid=42")));
        assertEquals("Downloading…: b.png", ShadowToast.getTextOfLatestToast());

        // a forum elsewhere: its cookie stays home
        activity = start(viewerIntent(1).putExtra("COOKIE_DOMAIN", "forum.example.com").putExtra("COOKIE_STRING", "sid=42"));
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The manager keeps earlier requests, so the newest one is read rather than index 0.
        request = shadowOf(shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1));
        assertEquals(Uri.parse(links.get(1)), request.getUri());
        // With a cookie domain unrelated to the image host, the request has no headers at all.
        assertTrue(request.getRequestHeaders().isEmpty());
    }

    @Test
    public void shareSendsTheImageOfTheCache() throws Exception {
        ImageViewerActivity activity = start(viewerIntent(0));
        // Sharing needs the image already in the main file cache, keyed by its URL, so this waits
        // for the first page's image to land there.
        LocalMediaTest.settle(() -> ImagePipelineFactory.getInstance().getMainFileCache()
                .getResource(new SimpleCacheKey(links.get(0))) != null);
        shadowOf(activity).clickMenuItem(R.id.menu_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser that wraps the ACTION_SEND intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // other apps read it through the app's file provider
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The read-permission flag lets the receiving app open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(new File(root, "Camera/IMG_0001.png").toPath()),
                activity.getContentResolver().openInputStream(stream).readAllBytes());
    }

    @Test
    public void theGalleryPicksAnotherImage() {
        ImageViewerActivity activity = start(viewerIntent(1));
        activity.findViewById(R.id.gallery).performClick();
        // The gallery button starts the picker for a result and hands it the viewer's own links as
        // its image list.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(links, started.intent.getStringArrayListExtra("user_defined_image_list"));

        // The picker is built from the very intent the viewer sent, so it shows the same two
        // images.
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent)
                .setup().get();
        GridView grid = (GridView) shadowOf(picker).getContentView();
        LocalMediaTest.settle(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Feeding the picker's result back moves the pager and the fragment to the picked image at
        // position 0.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, viewer(activity).position);
    }

    @Test
    public void openInReturnsTheImageShown() {
        // The "open in" button appears only with this extra. It finishes the viewer with the
        // current image's link in the "select_result" list.
        ImageViewerActivity activity = start(viewerIntent(1).putExtra("SHOW_OPENIN_BUTTON", true));
        activity.findViewById(R.id.openin).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(links.get(1)), shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
