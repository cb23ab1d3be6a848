/*
 * Robolectric tests that open the feed item list screen in MainActivity and check what it shows
 * and does for a six-item RSS feed served by a local static web server. The server starts once for
 * the class. Before each test the news host is routed to it and the activity is launched. Each
 * test opens a module by its menu name through open(), which waits for the fragment's adapter. The
 * tests then inspect adapter items, bound row views, stored modules and preferences, the started
 * intents and the shared player. row(), titles(), color() and resId() read a row's views, the
 * adapter's titles, theme colours and the resources that images were created from.
 */
package app.explore;

import static com.appyet.TestSupport.await;
import static com.appyet.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.appyet.activity.WebBrowserActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.bima.app.R;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadProgress;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.WritableDownloadIndex;
import com.google.android.material.button.MaterialButton;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;
import app.util.DimensionUtils;
import stubs.server.StaticWebServer;

/**
 * The tall 1600dp screen lets every row of the list be laid out at once, which row() needs because
 * findViewHolderForAdapterPosition returns null for a position without a bound holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FeedItemListTest {

    /**
     * Shared by all tests of the class: started in startServer() and closed in stopServer().
     */
    static StaticWebServer web;

    static String item(String title, String date, String extra) {
        return "<item><title>" + title + "</title><link>https://news.example.com/" + title.replace(' ', '-') + "</link><guid>" + title
                + "</guid>" + (date == null ? "" : "<pubDate>" + date + "</pubDate>") + extra + "</item>";
    }

    /**
     * An enclosure on the news host, so routing sends its URL to the local server too; the length
     * attribute is fixed at 1.
     */
    static String enclosure(String file, String type) {
        return "<enclosure url=\"https://news.example.com/" + file + "\" type=\"" + type + "\" length=\"1\"/>";
    }

    @BeforeClass
    public static void startServer() throws Exception {
        web = new StaticWebServer();
        // Dated items are listed newest first, and the undated one comes last. Only "Rain
        // tomorrow" has a thumbnail, whose URL points straight at the server. Only "Budget passed"
        // has a description. The three shows carry one WAV and two MP3 enclosures.
        web.put("/rss.xml", "application/rss+xml", "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>News</title>"
                + item("Rain tomorrow", "Tue, 03 Mar 2026 08:00:00 GMT", "<media:thumbnail url=\"" + web.url("/rain.png") + "\"/>")
                + item("Budget passed", "Mon, 02 Mar 2026 08:00:00 GMT", "<description>The vote was close.</description>")
                + item("Morning show", "Sun, 01 Mar 2026 08:00:00 GMT", enclosure("morning.wav", "audio/wav"))
                + item("Evening show", "Sat, 28 Feb 2026 08:00:00 GMT", enclosure("evening.mp3", "audio/mpeg"))
                + item("Weekend show", "Fri, 27 Feb 2026 08:00:00 GMT", enclosure("weekend.mp3", "audio/mpeg"))
                + item("Undated note", null, "") + "</channel></rss>");
        // A three-byte body; the tests only check that it was requested, never that it decodes.
        web.put("/rain.png", "image/png", new byte[]{1, 2, 3});
    }

    @AfterClass
    public static void stopServer() {
        web.close();
    }

    MainActivity activity;
    ApplicationContext appContext;

    @Before
    public void route() {
        // Routing is set up before the launch, so requests for news.example.com made from then on
        // reach the local server.
        TestSupport.route("news.example.com", web.baseUrl());
        appContext = TestSupport.appContext();
        activity = TestSupport.launch();
    }

    /**
     * Opens the named module from the menu and takes the fragment now in main_content_frame. It
     * waits for the adapter because the list loads asynchronously, then shows the window so rows
     * are measured and bound before callers look them up.
     */
    FeedItemListFragment open(String name) {
        TestSupport.openModule(activity, name);
        FeedItemListFragment fragment = (FeedItemListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        await(() -> fragment.adapter != null);
        TestSupport.showWindow(activity);
        return fragment;
    }

    static View row(FeedItemListFragment fragment, String title) {
        // Starts at 1 because position 0 is the header spacer, whose item is null. It also skips
        // null items such as the banner slot. It returns the first row with an equal title, or
        // fails the test if there is none.
        for (int i = 1; i < fragment.adapter.getItemCount(); i++) {
            if (fragment.adapter.getItem(i) != null && fragment.adapter.getItem(i).getTitle().equals(title)) {
                return fragment.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Null entries (the header spacer and banner slots) are dropped, so only article titles remain
     * in adapter order.
     */
    static List<String> titles(FeedItemListFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (FeedItem item : fragment.adapter.getItems()) {
            if (item != null) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    int color(int colorId) {
        return appContext.getResources().getColor(colorId);
    }

    /**
     * Reads the drawable resource id that the row's image was inflated from, so the download icons
     * can be compared by resource.
     */
    static int resId(View row, int imageViewId) {
        return shadowOf(((ImageView) row.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aFeedModuleListsItsSyncedArticlesNewestFirstUnderTheHeaderSpacer() {
        FeedItemListFragment fragment = open("News");

        // Dated articles come newest first and the undated one comes last.
        assertEquals(List.of("Rain tomorrow", "Budget passed", "Morning show", "Evening show", "Weekend show", "Undated note"), titles(fragment));
        assertNull(fragment.adapter.getItem(0));
        // The header spacer is 56dp tall, converted to pixels for the test's density.
        assertEquals(DimensionUtils.dpToPx(appContext, 56), fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.getHeight());

        View rain = row(fragment, "Rain tomorrow");
        View budget = row(fragment, "Budget passed");
        assertEquals(View.VISIBLE, rain.findViewById(R.id.feeditem_item_thumb).getVisibility());
        // The thumbnail view being visible is not enough on its own; this waits until the image
        // was actually fetched.
        await(() -> web.requestCount("/rain.png") > 0);
        assertEquals(View.GONE, budget.findViewById(R.id.feeditem_item_thumb).getVisibility());
        assertEquals("The vote was close.", ((TextView) budget.findViewById(R.id.feeditem_item_snippet)).getText().toString());
        TextView date = budget.findViewById(R.id.feeditem_item_pubdate);
        assertEquals(View.VISIBLE, date.getVisibility());
        // Only the "Mar 2" prefix is checked; the rest of the formatted date is not pinned down.
        // The message shows the actual text on failure.
        assertTrue(date.getText().toString(), date.getText().toString().startsWith("Mar 2"));
        // A missing date hides the view with INVISIBLE rather than GONE, so the row keeps the
        // date's space.
        assertEquals(View.INVISIBLE, row(fragment, "Undated note").findViewById(R.id.feeditem_item_pubdate).getVisibility());
        // An unread article's title uses the theme title colour; the click test shows it change
        // once read.
        assertEquals(color(R.color.theme_light_title), ((TextView) budget.findViewById(R.id.feeditem_item_title)).getCurrentTextColor());
    }

    @Test
    public void aRowClickMarksTheArticleReadAndOpensItsLinkInTheAppsBrowser() {
        FeedItemListFragment fragment = open("News");
        row(fragment, "Budget passed").performClick();
        idle();

        // The click starts the in-app browser and passes the article link in the "URL" extra.
        Intent intent = shadowOf(appContext).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://news.example.com/Budget-passed", intent.getStringExtra("URL"));
        // The clicked row is rebound with the footer colour that marks a read article, while other
        // rows keep the title colour.
        assertEquals(color(R.color.theme_light_footer),
                ((TextView) row(fragment, "Budget passed").findViewById(R.id.feeditem_item_title)).getCurrentTextColor());
        assertEquals(color(R.color.theme_light_title),
                ((TextView) row(fragment, "Rain tomorrow").findViewById(R.id.feeditem_item_title)).getCurrentTextColor());
        // Exactly one row is stored as read, so the click marks only the clicked article.
        List<FeedItem> read = appContext.dataManager.getFeedItemsBySql("SELECT * FROM FeedItem WHERE IsRead = 1", 0, 0);
        assertEquals(1, read.size());
        assertEquals("Budget passed", read.get(0).getTitle());
    }

    @Test
    public void theLayoutSheetSwitchesTheListAndKeepsTheChoiceForThatList() {
        FeedItemListFragment fragment = open("News");
        // A list with no stored layout starts as CARD_LIST, and its rows contain the card view.
        assertEquals("CARD_LIST", fragment.adapter.layoutMode);
        assertTrue(row(fragment, "Budget passed").findViewById(R.id.feeditem_item_cardview) != null);

        LayoutSwitchSheet sheet = openSheet(fragment);
        sheet.getView().findViewById(R.id.fabGrid).performClick();
        idle();
        assertEquals("GRID", fragment.adapter.layoutMode);
        // The grid uses three columns, and position 0 (the header spacer) spans all three.
        assertEquals(3, ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(3, ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertNull(row(fragment, "Budget passed").findViewById(R.id.feeditem_item_cardview));
        // The choice is stored on module 1, the News module, rather than as the app-wide default.
        assertEquals("GRID", appContext.moduleManager.getModule(1).getLayout());

        // kept for that list, the others keep the default
        activity.onBackPressed();
        // Reopening News restores GRID from its module, while Unread still shows the default
        // CARD_LIST.
        assertEquals("GRID", open("News").adapter.layoutMode);
        activity.onBackPressed();
        assertEquals("CARD_LIST", open("Unread").adapter.layoutMode);
    }

    /**
     * Opens the layout sheet from the menu_layout item and finds it by its tag in the fragment's
     * child fragment manager. idle() lets the sheet's transaction run first.
     */
    LayoutSwitchSheet openSheet(FeedItemListFragment fragment) {
        shadowOf(activity).clickMenuItem(R.id.menu_layout);
        idle();
        return (LayoutSwitchSheet) fragment.getChildFragmentManager().findFragmentByTag("LayoutSwitchSheet");
    }

    @Test
    public void applyToAllWithSaveMakesTheLayoutTheDefaultAndResetsTheOthers() {
        // Module 8 is given its own LIST layout first, so the test can show that applying to all
        // clears it.
        Module unread = appContext.moduleManager.getModule(8);
        appContext.dataManager.updateFeedLayout(unread.getModuleId(), "LIST");
        FeedItemListFragment fragment = open("News");
        LayoutSwitchSheet sheet = openSheet(fragment);
        View save = sheet.getView().findViewById(R.id.bottom_sheet_save);
        sheet.getView().findViewById(R.id.fabTile).performClick();
        // Picking a layout alone leaves the save button hidden; it appears only after "apply to
        // all" is pressed.
        assertEquals(View.GONE, save.getVisibility());

        ((MaterialButton) sheet.getView().findViewById(R.id.bottom_sheet_apply_to_all)).performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        idle();

        // Saving dismisses the sheet, stores TILE as the default layout and switches the open list
        // to it (two columns). It clears the per-module layouts of modules 1 and 8 to null so they
        // follow the default.
        assertFalse(sheet.isAdded());
        assertEquals("TILE", appContext.preferences.getDefaultLayout());
        assertEquals("TILE", fragment.adapter.layoutMode);
        assertEquals(2, ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).getSpanCount());
        assertNull(appContext.moduleManager.getModule(1).getLayout());
        assertNull(appContext.moduleManager.getModule(8).getLayout());
    }

    @Test
    public void aFeedQueryModuleListsTheRowsItsSqlSelectsAndOneWithoutSqlNothing() {
        FeedItemListFragment news = open("News");
        // Reading "Budget passed" first lets the Unread query leave exactly that article out.
        row(news, "Budget passed").performClick();
        activity.onBackPressed();

        FeedItemListFragment unread = open("Unread");
        assertEquals(List.of("Rain tomorrow", "Morning show", "Evening show", "Weekend show", "Undated note"), titles(unread));
        activity.onBackPressed();

        Module module = new Module();
        module.setType("FeedQuery");
        module.setName("Starred");
        module.setGuid("starred");
        module.setIsAdded(true);
        appContext.dataManager.insertModule(module);
        // The menu is rebuilt so the newly inserted module can be found by name in open().
        activity.refreshMenu();
        FeedItemListFragment starred = open("Starred");
        // A FeedQuery module with no SQL gets no articles: the only item is the header spacer, and
        // the empty view is shown.
        assertEquals(1, starred.adapter.getItemCount());
        assertEquals(View.VISIBLE, starred.emptyView.getVisibility());
    }

    @Test
    public void theBannerRowAfterTheFifthArticleShowsTheFeaturedListBanner() {
        // A static switch on the AdView class makes banners fill. The finally block turns it off
        // again, so later tests see unfilled banners.
        com.google.android.gms.ads.AdView.hasFill = true;
        try {
            FeedItemListFragment fragment = open("News");
            // Positions 1 to 5 hold the first five articles, 6 is the banner slot (a null item)
            // and 7 holds the sixth article.
            assertNull(fragment.adapter.getItem(6));
            assertEquals("Undated note", fragment.adapter.getItem(7).getTitle());

            ViewGroup slot = fragment.recyclerView.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ad_view_layout);
            await(() -> slot.getChildCount() > 0);
            assertTrue(slot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
            // The slot shows the first entry of the featured list banner, and the ordinary list
            // banner creates no entries.
            assertSame(slot.getChildAt(0), appContext.featuredListBannerAd.entries.get(0).view);
            assertTrue(appContext.listBannerAd.entries.isEmpty());
        } finally {
            com.google.android.gms.ads.AdView.hasFill = false;
        }
    }

    @Test
    public void theRowOfTheEpisodeBeingPlayedShowsThePlayingState() {
        FeedItemListFragment fragment = open("News");
        row(fragment, "Morning show").performClick();
        idle();

        // Clicking an episode's row plays its enclosure URL, here the WAV file on the local
        // server.
        assertEquals(Uri.parse(web.url("/morning.wav")), appContext.playerManager.player.getCurrentMediaItem().playbackProperties.uri);
        View row = row(fragment, "Morning show");
        // Once loaded but not yet playing, the row shows the pause indicator, and only the row of
        // the current episode shows it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.exo_media_player_pause).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.exo_media_player_playing).getVisibility());
        assertEquals(View.GONE, row(fragment, "Evening show").findViewById(R.id.exo_media_player_pause).getVisibility());

        // the player reports it plays, then that it paused, to its listeners
        appContext.playerManager.onIsPlayingChanged(true);
        // Both listeners are called by hand, the player manager first and then the fragment, in
        // place of a real playback change.
        fragment.onIsPlayingChanged(true);
        idle();
        row = row(fragment, "Morning show");
        assertEquals(View.VISIBLE, row.findViewById(R.id.exo_media_player_playing).getVisibility());
        // While playing, the row swaps the pause indicator for the animated playing indicator and
        // starts its animation.
        assertTrue(((AnimationDrawable) row.findViewById(R.id.exo_media_player_playing).getBackground()).isRunning());
        assertEquals(View.GONE, row.findViewById(R.id.exo_media_player_pause).getVisibility());
        assertEquals(View.GONE, row(fragment, "Evening show").findViewById(R.id.exo_media_player_playing).getVisibility());

        appContext.playerManager.onIsPlayingChanged(false);
        fragment.onIsPlayingChanged(false);
        idle();
        row = row(fragment, "Morning show");
        assertEquals(View.GONE, row.findViewById(R.id.exo_media_player_playing).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.exo_media_player_pause).getVisibility());
    }

    @Test
    public void thePlayerPausingWhileTheListStillLoadsDoesNotCrash() {
        row(open("News"), "Morning show").performClick();
        idle();
        activity.onBackPressed();
        FeedItemListFragment fragment;
        // the list's load waits on the data store while the player tells its listeners the episode paused
        synchronized (appContext.dataManager) {
            TestSupport.openModule(activity, "News");
            fragment = (FeedItemListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
            fragment.onIsPlayingChanged(false);
        }
        await(() -> fragment.adapter != null);
    }

    @Test
    public void enclosureDownloadStatesShowFromTheDownloadIndex() throws Exception {
        // The download index can only be written once the manager has initialized.
        await(() -> ExoDownLoadManger.getSingle().getDownloadManager().isInitialized());
        // Entries are written straight into the index before the list opens. Each one is keyed by
        // its enclosure URL, so each show's row can look up its state.
        WritableDownloadIndex index = (WritableDownloadIndex) ExoDownLoadManger.getSingle().downloadManager.getDownloadIndex();
        index.putDownload(download("morning.wav", Download.STATE_COMPLETED, 100));
        index.putDownload(download("evening.mp3", Download.STATE_DOWNLOADING, 40));
        index.putDownload(download("weekend.mp3", Download.STATE_QUEUED, 0));
        FeedItemListFragment fragment = open("News");

        View completed = row(fragment, "Morning show");
        assertEquals(View.VISIBLE, completed.findViewById(R.id.exo_media_player_download_wrap).getVisibility());
        // A completed download shows the plain arrow icon and no progress ring.
        assertEquals(R.drawable.arrow_down_circle_outline, resId(completed, R.id.exo_media_player_download));
        assertEquals(View.GONE, completed.findViewById(R.id.exo_media_player_download_progress).getVisibility());

        View downloading = row(fragment, "Evening show");
        CircularProgressIndicator progress = downloading.findViewById(R.id.exo_media_player_download_progress);
        assertEquals(R.drawable.arrow_down_circle_outline_down, resId(downloading, R.id.exo_media_player_download));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A running download shows the progress ring, which must reach the 40 percent stored in
        // its entry.
        await(() -> progress.getProgress() == 40);

        // A queued download shows the clock icon, and an article without an enclosure hides the
        // download controls entirely.
        assertEquals(R.drawable.clock_check_outline, resId(row(fragment, "Weekend show"), R.id.exo_media_player_download));
        assertEquals(View.GONE, row(fragment, "Rain tomorrow").findViewById(R.id.exo_media_player_download_wrap).getVisibility());
    }

    /**
     * Builds an index entry whose request id and URI are both the enclosure URL. The constructor
     * arguments after the state are start time 0, update time 0, content length 1000, stop reason
     * 0 and failure reason 0. The percent goes into the progress object that the row's ring reads.
     */
    static Download download(String file, int state, float percent) {
        String url = "https://news.example.com/" + file;
        DownloadProgress progress = new DownloadProgress();
        progress.percentDownloaded = percent;
        return new Download(new DownloadRequest.Builder(url, Uri.parse(url)).build(), state, 0, 0, 1000, 0, 0, progress);
    }
}
