/*
 * Robolectric tests of the banner ad waterfall that fills MainActivity's ad container. A local web
 * server serves a blank PNG as the house banner and counts each fetch, and every test routes
 * ads.example.com to it. The static hasFill flags on the stub AdView classes decide whether each
 * network fills. Tests set those flags, then clear or backdate adManager.entries to force a fresh
 * load or test reuse, and read the chosen view through shown().
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.bima.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.imageio.ImageIO;

import stubs.server.StaticWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerAdManagerTest {

    /**
     * Shared by all tests in the class: started once before them and closed once after them.
     */
    static StaticWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StaticWebServer();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image content is never checked, only how often it is fetched.
        ImageIO.write(new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB), "png", png);
        server.put("/banner.png", "image/png", png.toByteArray());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void routeTheHouseBanner() {
        // The request counts are cleared so each test sees only its own fetches.
        TestSupport.route("ads.example.com", server.baseUrl());
        server.requestCounts.clear();
    }

    @After
    public void noFill() {
        // The flags are static and would otherwise carry a fill into the next test.
        com.google.android.gms.ads.AdView.hasFill = false;
        com.facebook.ads.AdView.hasFill = false;
    }

    private static ViewGroup banner(MainActivity activity) {
        return activity.findViewById(R.id.ad_view_layout);
    }

    private static View shown(MainActivity activity) {
        // Polls until the container holds a child; the first child is the banner the waterfall
        // settled on.
        TestSupport.await(() -> banner(activity).getChildCount() > 0);
        return banner(activity).getChildAt(0);
    }

    @Test
    public void withNoFillTheWaterfallEndsOnTheHouseBannerWhoseClickOpensItsUrl() {
        MainActivity activity = TestSupport.launch();
        TestSupport.showWindow(activity);
        // The ad label sits in the container's parent, and it turning visible marks the end of the
        // waterfall.
        View label = ((View) banner(activity).getParent()).findViewById(R.id.ad_label);
        TestSupport.await(() -> label.getVisibility() == View.VISIBLE);
        SimpleDraweeView image = (SimpleDraweeView) banner(activity).getChildAt(0);
        // Exactly one fetch shows the house image was loaded once and not per retry.
        assertEquals(1, server.requestCount("/banner.png"));

        image.performClick();
        Intent intent = shadowOf(TestSupport.appContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://ads.example.com/"), intent.getData());
    }

    @Test
    public void theFirstNetworkThatFillsIsShown() {
        com.google.android.gms.ads.AdView.hasFill = true;
        // VendorAdType is not set here, so the Google network is tried first and fills.
        assertTrue(shown(TestSupport.launch()) instanceof com.google.android.gms.ads.AdView);

        // Facebook first: it fills
        TestSupport.appContext().adManager.entries.clear();
        // Without clearing the cached entries, this launch would reuse the Google banner loaded
        // above.
        TestSupport.appContext().metadataAd.VendorAdType = "FacebookAd";
        com.facebook.ads.AdView.hasFill = true;
        assertTrue(shown(TestSupport.launch()) instanceof com.facebook.ads.AdView);
        assertEquals(0, server.requestCount("/banner.png"));
    }

    @Test
    public void aLoadedBannerIsReusedForHalfAnHour() {
        com.google.android.gms.ads.AdView.hasFill = true;
        View first = shown(TestSupport.launch());
        // The same view instance on a second launch shows the loaded banner was taken from the
        // cache.
        assertSame(first, shown(TestSupport.launch()));

        // Backdating the entry by 31 minutes puts it past the thirty-minute window, so the next
        // launch loads a new view.
        TestSupport.appContext().adManager.entries.get(0).date = new Date(System.currentTimeMillis() - 31 * 60 * 1000);
        assertNotSame(first, shown(TestSupport.launch()));
    }

    @Test
    public void aUserAllocationOfTenPercentShowsTheUsersBannerOnSomeStarts() {
        com.google.android.gms.ads.AdView.hasFill = true;
        com.facebook.ads.AdView.hasFill = true;
        TestSupport.appContext().metadataAd.UserAdAllocation = 10;
        TestSupport.appContext().metadataAd.UserAdType = "FacebookAd";
        TestSupport.appContext().metadataAd.UserFacebookAdId = "user-placement";
        // the user's banner shows on about one start in ten
        int starts = 0;
        do {
            // At one start in ten, 150 misses in a row has a chance of about 0.9^150, roughly 1 in
            // 7 million, so the cap only trips on a real fault.
            assertTrue("the user's banner never shows", starts++ < 150);
            // Each start must choose afresh, so the cached banner from the previous start is
            // dropped.
            TestSupport.appContext().adManager.entries.clear();
        } while (!(shown(TestSupport.launch()) instanceof com.facebook.ads.AdView));
    }

    @Test
    public void withAdsOffNoBannerShows() {
        com.google.android.gms.ads.AdView.hasFill = true;
        TestSupport.appContext().metadataAd.IsShowAd = false;
        MainActivity activity = TestSupport.launch();
        // Runs pending work so a banner that would load has its chance, yet none appears.
        TestSupport.idle();
        assertEquals(0, banner(activity).getChildCount());
        assertEquals(0, server.requestCount("/banner.png"));
    }
}
