/*
 * Drives the Tweets module of MainActivity against a local TwitterServer that holds fixed tweets,
 * a collection and a list. It checks the rows TwitterTimelineFragment shows for each timeline
 * type, along with refreshing, error handling, theme styling, and the hiding of the toolbar and
 * banner while scrolling. Each test sets the timeline type and values on the module's metadata,
 * launches the activity and opens the module. The fragment loads in the background, so tests wait
 * with TestSupport.await until the adapter holds the expected number of rows, then render each row
 * to its text.
 */
package app.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.appyet.metadata.MetadataModuleTwitter;
import com.bima.app.R;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.server.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTimelineFragmentTest {

    static TwitterServer server;
    /**
     * Tweet ids returned by server.tweet, used to put tweets into collection 42.
     */
    static long morning, evening, rain;

    @BeforeClass
    public static void startServer() throws Exception {
        // The API accepts this key and secret; a test that sets another secret has its requests
        // refused.
        server = new TwitterServer("bima-consumer-key", "bima-consumer-secret");
        morning = server.tweet("bimanews", "Bima News", "Morning headlines");
        // A reply and a retweet are also added; the user and search timelines below do not show
        // them.
        server.tweet("bimanews", "Bima News", "@reader thanks for the tip");
        rain = server.tweet("weatherdesk", "Weather Desk", "Rain expected tomorrow");
        server.tweet("reader", "A Reader", "RT @weatherdesk: Rain expected tomorrow");
        evening = server.tweet("bimanews", "Bima News", "Evening digest");
        server.tweet("sportsdesk", "Sports Desk", "Rain stops play");
        // Collection 42 holds the rain tweet before the morning tweet, and the collection timeline
        // shows them in that order.
        server.collection(42, rain, morning);
        server.list("bimanews", "desks", "weatherdesk", "sportsdesk");
        server.tweet("latenews", "Late News", "Night digest");
        // Thirty tweets give longnews a list tall enough to scroll.
        for (int i = 1; i <= 30; i++) {
            server.tweet("longnews", "Long News", "Story " + i);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void route() {
        // Runs before each test, so every launched activity sends its api.twitter.com requests to
        // the local server.
        TestSupport.route("api.twitter.com", server.baseUrl());
    }

    MainActivity activity;

    private static MetadataModuleTwitter metadata() {
        return TestSupport.appContext().metadata.getTwitterMetadata("3f7c2a10-5b1e-4c8e-9a63-0d2f1b7e4a03");
    }

    /**
     * The three fields are set before launch because the module reads them when it is opened; each
     * call launches a new activity and keeps it in the activity field.
     */
    private TwitterTimelineFragment open(String type, String value1, String value2) {
        metadata().TimelineType = type;
        metadata().TimelineTypeValue1 = value1;
        metadata().TimelineTypeValue2 = value2;
        activity = TestSupport.launch();
        TestSupport.openModule(activity, "Tweets");
        return (TwitterTimelineFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MODULE_FRAGMENT_TAG);
    }

    private static List<String> rows(TwitterTimelineFragment fragment) {
        ListView list = TwitterTimelineFragment.getListView(fragment);
        TweetTimelineListAdapter adapter = TwitterTimelineFragment.getAdapter(fragment);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is a TextView reading "name @handle", a newline, and the tweet text.
            rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static List<String> rowsOnceLoaded(TwitterTimelineFragment fragment, int count) {
        // Waits for an exact count, so after a refresh it waits for the added rows and not merely
        // for any loaded list.
        TestSupport.await(() -> TwitterTimelineFragment.getAdapter(fragment) != null
                && fragment.getListView().getAdapter() != null && TwitterTimelineFragment.getAdapter(fragment).getCount() == count);
        return rows(fragment);
    }

    private static void pullToRefresh(TwitterTimelineFragment fragment) {
        // Calls the layout's refresh listener directly, read by reflection from its mListener
        // field, instead of performing a swipe.
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    // A finger's drag over the list: down, the list scrolls by dy pixels, up
    private static void scroll(ListView list, int dy) {
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.scrollListBy(dy);
        // The up event lies dy pixels above the down event, so the gesture's direction matches the
        // scroll: 300 ends at y 100, and -200 ends at y 600.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, 400 - dy, 0));
    }

    @Test
    public void eachTimelineShowsTheTweetsTheServerHoldsForIt() {
        // Newest first, and the reply by bimanews is left out.
        assertEquals(List.of("Bima News @bimanews\nEvening digest", "Bima News @bimanews\nMorning headlines"),
                rowsOnceLoaded(open("User", "bimanews", ""), 2));
        assertEquals("Tweets", activity.getSupportActionBar().getTitle().toString());

        // Both tweets containing "Rain" match the query "rain", while the reader's retweet of one
        // of them is not shown.
        assertEquals(List.of("Sports Desk @sportsdesk\nRain stops play", "Weather Desk @weatherdesk\nRain expected tomorrow"),
                rowsOnceLoaded(open("Search", "rain", ""), 2));

        assertEquals(List.of("Weather Desk @weatherdesk\nRain expected tomorrow", "Bima News @bimanews\nMorning headlines"),
                rowsOnceLoaded(open("Collection", "42", ""), 2));

        // Tweets of the two desks on the bimanews list "desks", newest first.
        assertEquals(List.of("Sports Desk @sportsdesk\nRain stops play", "Weather Desk @weatherdesk\nRain expected tomorrow"),
                rowsOnceLoaded(open("List", "bimanews", "desks"), 2));
    }

    @Test
    public void pullToRefreshAndTheRefreshMenuReload() {
        TwitterTimelineFragment fragment = open("User", "latenews", "");
        rowsOnceLoaded(fragment, 1);

        server.tweet("latenews", "Late News", "Weekend digest");
        pullToRefresh(fragment);
        assertEquals("Late News @latenews\nWeekend digest", rowsOnceLoaded(fragment, 2).get(0));
        // Once the reload is done, the spinner is stopped.
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_container)).isRefreshing());

        server.tweet("latenews", "Late News", "Holiday digest");
        // The refresh menu item reloads as well, and the newest tweet comes first.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals("Late News @latenews\nHoliday digest", rowsOnceLoaded(fragment, 3).get(0));
    }

    @Test
    public void aTweetActionThatFailsKeepsTheTimelineShown() {
        TwitterTimelineFragment fragment = open("User", "bimanews", "");
        rowsOnceLoaded(fragment, 2);
        // liking a tweet fails: Twitter Kit tells the action callback
        TwitterTimelineFragment.getTweetCallback(fragment).failure(new TwitterException("already favorited"));
        // The failed action leaves the list visible and the empty text hidden, and a toast reports
        // the error.
        assertEquals(View.VISIBLE, fragment.getListView().getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.empty).getVisibility());
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tweetRowsTakeTheDarkOrLightStyleOfTheTheme() {
        TwitterTimelineFragment fragment = open("User", "bimanews", "");
        rowsOnceLoaded(fragment, 2);
        assertEquals(com.twitter.sdk.android.tweetui.R.style.tw__TweetLightStyle, TwitterTimelineFragment.getAdapter(fragment).styleResId);

        // Setting IsDarkTheme and opening again gives a new fragment whose adapter uses the dark
        // style.
        TestSupport.appContext().metadata.MetadataTheme.IsDarkTheme = true;
        fragment = open("User", "bimanews", "");
        rowsOnceLoaded(fragment, 2);
        assertEquals(com.twitter.sdk.android.tweetui.R.style.tw__TweetDarkStyle, TwitterTimelineFragment.getAdapter(fragment).styleResId);
    }

    @Test
    public void aTimelineThatFailsToLoadShowsTheEmptyTextAndRefreshDoesNotCrash() {
        // credentials the API refuses: the list stays empty, a refresh fails and shows the empty text
        metadata().ConsumerSecret = "wrong";
        TwitterTimelineFragment fragment = open("User", "bimanews", "");
        // Waits just for the list to get an adapter, since the refused load gives no rows to
        // count.
        TestSupport.await(() -> fragment.getListView().getAdapter() != null);
        pullToRefresh(fragment);
        View empty = fragment.getView().findViewById(R.id.empty);
        TestSupport.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.getListView().getVisibility());

        // a timeline the app cannot build: the error message; a refresh tries again
        metadata().ConsumerSecret = "bima-consumer-secret";
        TwitterTimelineFragment broken = open("Moments", "bimanews", "");
        TestSupport.await(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // The type is switched back before the refresh, so the refresh builds a User timeline and
        // loads the two bimanews rows.
        metadata().TimelineType = "User";
        pullToRefresh(broken);
        assertEquals(2, rowsOnceLoaded(broken, 2).size());
    }

    @Test
    public void scrollingUpHidesTheToolbarAndTheBannerAndScrollingDownShowsThem() {
        // The ad is made to fill while the module opens, so the banner exists and is registered as
        // the first adManager entry.
        com.google.android.gms.ads.AdView.hasFill = true;
        TwitterTimelineFragment fragment = open("User", "longnews", "");
        rowsOnceLoaded(fragment, 30);
        View banner = TestSupport.appContext().adManager.entries.get(0).view;
        com.google.android.gms.ads.AdView.hasFill = false;

        // A 300-pixel drag that moves the content up hides the toolbar, and the banner becomes
        // INVISIBLE rather than GONE.
        scroll(fragment.getListView(), 300);
        assertFalse(activity.isToolbarShown());
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // A 200-pixel drag the other way shows both again.
        scroll(fragment.getListView(), -200);
        assertTrue(activity.isToolbarShown());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
