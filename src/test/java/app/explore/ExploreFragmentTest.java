/*
 * Robolectric tests of the Explore screen: a pager with a Channel page and a Tab page, a grid of
 * channels with subscribe badges, and a search that asks Feedly, iTunes, or the typed address
 * itself for feeds. A local web server serves RSS, Atom, RDF and plain HTML. Stub Feedly and
 * iTunes servers return seeded results and record each search's parameters, and route() points
 * their host names at them before each test. The helpers openExplore, search and tile launch the
 * screen, run a search and wait until the item list is replaced, and scroll a tile into view so
 * its holder can be read.
 */
package app.explore;

import static com.appyet.TestSupport.await;
import static com.appyet.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.metadata.MetadataModule;
import com.appyet.view.ClearableEditText;
import com.bima.app.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.Md5Utils;
import stubs.server.FeedlyServer;
import stubs.server.ITunesServer;
import stubs.server.StaticWebServer;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    /**
     * The two items here are why both subscribe and preview expect two articles.
     */
    public static final String RSS = "<rss version=\"2.0\"><channel><title>Tech Weekly</title><link>https://tech.example.com/</link>"
            + "<item><title>Chips</title><link>https://tech.example.com/1</link><guid>t1</guid></item>"
            + "<item><title>Phones</title><link>https://tech.example.com/2</link><guid>t2</guid></item></channel></rss>";
    public static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom Times</title>"
            + "<entry><title>One</title><id>a1</id></entry></feed>";
    public static final String RDF = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\">"
            + "<channel rdf:about=\"x\"><title>Rdf Daily</title></channel><item rdf:about=\"r1\"><title>Old</title></item></rdf:RDF>";

    static StaticWebServer web;
    static FeedlyServer feedly;
    static ITunesServer itunes;

    @BeforeClass
    public static void startServers() throws Exception {
        web = new StaticWebServer();
        web.put("/rss.xml", "application/rss+xml", RSS);
        // The same RSS body is served at a second address, which gives it a different guid from
        // rss.xml.
        web.put("/detect.xml", "application/rss+xml", RSS);
        web.put("/atom.xml", "application/atom+xml", ATOM);
        web.put("/rdf.xml", "application/rdf+xml", RDF);
        web.put("/page.html", "text/html", "<html><body>No feed here</body></html>");
        feedly = new FeedlyServer();
        // Tech Weekly is expected before Tech Daily, following the 500 and 10 given here. Tech
        // Daily's title carries markup that the results show stripped.
        feedly.add(web.url("/rss.xml"), "Tech Weekly", "https://tech.example.com/", 500, null);
        feedly.add("https://small.example.com/feed", "Tech <b>Daily</b>", "https://small.example.com/", 10, null);
        feedly.add("https://food.example.com/feed", "Cooking", "https://food.example.com/", 900, null);
        itunes = new ITunesServer();
        itunes.add(web.url("/podcast.xml"), "Tech Talk", web.url("/talk.png"));
    }

    @AfterClass
    public static void stopServers() {
        web.close();
        feedly.close();
        itunes.close();
    }

    MainActivity activity;
    ApplicationContext appContext;

    @Before
    public void route() {
        // Searches are cleared so each test sees only its own.
        TestSupport.route("cloud.feedly.com", feedly.baseUrl());
        TestSupport.route("itunes.apple.com", itunes.baseUrl());
        feedly.searches.clear();
        itunes.searches.clear();
        appContext = TestSupport.appContext();
    }

    ExploreFragment openExplore() {
        activity = TestSupport.launch();
        TestSupport.openModule(activity, "Explore");
        // The Channel page is the pager's first child fragment; non-null items mean its first load
        // is done.
        ExploreFragment fragment = (ExploreFragment) pagerFragment().getChildFragmentManager().getFragments().get(0);
        await(() -> fragment.items != null);
        return fragment;
    }

    ExplorePagerFragment pagerFragment() {
        return (ExplorePagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    static List<String> titles(ExploreFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (ExploreFragment.ExploreItem item : fragment.adapter.items) {
            // Rows of type _HEADER or _SEARCH are skipped, while section titles such as "Feeds"
            // and "Channel" remain in the list.
            if (!item.type.equals("_HEADER") && !item.type.equals("_SEARCH")) {
                titles.add(item.title);
            }
        }
        return titles;
    }

    static int position(ExploreFragment fragment, String title) {
        for (int i = 0; i < fragment.adapter.items.size(); i++) {
            if (title.equals(fragment.adapter.items.get(i).title)) {
                return i;
            }
        }
        // An unknown title fails the test here instead of returning a bad position.
        throw new AssertionError("no tile " + title);
    }

    static View tile(ExploreFragment fragment, String title) {
        int position = position(fragment, title);
        // The holder exists only for bound rows, so the position is scrolled to and the layout run
        // first.
        fragment.recyclerView.scrollToPosition(position);
        idle();
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static void search(ExploreFragment fragment, String text) {
        ClearableEditText field = fragment.getActivity().findViewById(R.id.search_edittext);
        field.setText(text);
        // A finished search replaces the item list, so a change of list identity marks completion.
        List<ExploreFragment.ExploreItem> shown = fragment.items;
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> fragment.items != shown);
    }

    @Test
    public void explorePagerShowsTheChannelAndTabPages() {
        ExploreFragment channels = openExplore();
        assertEquals("Explore", activity.getSupportActionBar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        assertTrue(activity.hasTabBar());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Channel", tabs.getTabAt(0).getText());
        assertEquals("Tab", tabs.getTabAt(1).getText());
        ViewPager pager = pagerFragment().pager;
        pager.setCurrentItem(1);
        idle();
        List<Fragment> pages = pagerFragment().getChildFragmentManager().getFragments();
        // Page 0 is the very fragment openExplore returned, and page 1 holds the tab modules.
        assertTrue(pages.get(0) == channels && pages.get(1) instanceof ExploreChannelTabFragment);

        // Back closes Explore: the tabs go and the module list is back
        activity.onBackPressed();
        idle();
        assertFalse(activity.hasTabBar());
        assertEquals(View.VISIBLE, activity.moduleListView.getVisibility());
    }

    @Test
    public void withoutTabModulesOnlyTheChannelPageShows() {
        // With no module marked as a tab, the pager keeps only the Channel page and the tab bar is
        // hidden.
        for (MetadataModule module : TestSupport.appContext().metadata.MetadataModules) {
            module.IsTab = false;
        }
        openExplore();
        assertEquals(1, pagerFragment().pager.getAdapter().getCount());
        assertFalse(activity.hasTabBar());
    }

    @Test
    public void channelGridShowsTheExplorableModulesAndChecksTheAddedOnes() {
        // Module 6 is marked not added before launch. In the grid, News keeps its check and Music
        // has no badge.
        appContext.dataManager.setModuleIsAdded(6L, false);
        ExploreFragment fragment = openExplore();
        assertEquals(List.of("Channel", "Music", "Community", "News", "Tweets", "Videos", "Pictures"), titles(fragment));
        assertEquals("√", badgeText(tile(fragment, "News")));
        assertNull(badgeText(tile(fragment, "Music")));
    }

    static String badgeText(View tile) {
        // The badge is the second child of the thumb frame's first child; its content description
        // carries the mark, or null when there is none.
        View badge = ((ViewGroup) ((ViewGroup) tile.findViewById(R.id.home_item_thumb_frame)).getChildAt(0)).getChildAt(1);
        return badge.getContentDescription() == null ? null : badge.getContentDescription().toString();
    }

    @Test
    public void feedlySearchListsTheFeedsFoundMostSubscribedFirst() {
        // "F" restricts the search to Feedly, which is queried with count 1000 and no iTunes call.
        appContext.metadata.MetadataSetting.ExploreFeedSearchType = "F";
        ExploreFragment fragment = openExplore();
        search(fragment, "tech");
        assertEquals(Map.of("query", "tech", "count", "1000"), feedly.searches.get(0));
        assertTrue(itunes.searches.isEmpty());
        // The Feeds section lists the results, and the channel grid follows after them.
        assertEquals(List.of("Feeds", "Tech Weekly", "Tech Daily", "Channel"), titles(fragment).subList(0, 4));
    }

    @Test
    public void itunesSearchListsThePodcastsFound() {
        // "P" restricts the search to iTunes podcasts.
        appContext.metadata.MetadataSetting.ExploreFeedSearchType = "P";
        ExploreFragment fragment = openExplore();
        search(fragment, "talk");
        assertEquals(Map.of("media", "podcast", "term", "talk"), itunes.searches.get(0));
        assertTrue(feedly.searches.isEmpty());
        assertEquals(List.of("Podcasts", "Tech Talk", "Channel"), titles(fragment).subList(0, 3));
        // A found podcast's link is the feed address from the iTunes result.
        assertEquals(web.url("/podcast.xml"), fragment.adapter.items.get(position(fragment, "Tech Talk")).link);
    }

    @Test
    public void aTypedAddressIsDetectedAsRssAtomOrRdf() {
        ExploreFragment fragment = openExplore();
        // Each address is fetched and parsed directly. The title comes from the feed and the guid
        // is the MD5 of the address, while the podcast section reports no items.
        for (String[] feed : new String[][]{{"/detect.xml", "Tech Weekly"}, {"/atom.xml", "Atom Times"}, {"/rdf.xml", "Rdf Daily"}}) {
            search(fragment, web.url(feed[0]));
            assertEquals(List.of("Podcasts - No items", "Feeds", feed[1], "Channel"), titles(fragment).subList(0, 4));
            assertEquals(Md5Utils.md5(web.url(feed[0])), fragment.adapter.items.get(position(fragment, feed[1])).guid);
        }
        // an address that holds no feed
        search(fragment, web.url("/page.html"));
        assertEquals(List.of("Podcasts - No items", "Feeds - No items", "Channel"), titles(fragment).subList(0, 3));
    }

    @Test
    public void aBlockedKeywordMakesNoRemoteSearch() {
        // The filter lists blocked words separated by semicolons. " Tech " is blocked despite its
        // spaces and capital, so neither server is asked, while "daily" still reaches Feedly.
        appContext.metadata.MetadataSetting.SearchKeywordFilter = "Cooking;tech";
        ExploreFragment fragment = openExplore();
        search(fragment, " Tech ");
        assertTrue(feedly.searches.isEmpty() && itunes.searches.isEmpty());
        assertEquals(List.of("Podcasts - No items", "Feeds - No items", "Channel"), titles(fragment).subList(0, 3));
        search(fragment, "daily");
        assertEquals(1, feedly.searches.size());
    }

    @Test
    public void aSearchWithNothingTypedShowsTheChannelsOnly() {
        ExploreFragment fragment = openExplore();
        search(fragment, "tech");
        // Blank text starts no remote search, and the grid goes back to the channels alone.
        search(fragment, "  ");
        assertEquals(1, feedly.searches.size());
        assertEquals("Channel", titles(fragment).get(0));
    }

    @Test
    public void pullToRefreshSearchesTheTypedTextAgain() {
        ExploreFragment fragment = openExplore();
        ((ClearableEditText) activity.findViewById(R.id.search_edittext)).setText("cooking");
        // onRefresh runs the search again with the field's text; searchTask returns to null once
        // it is done.
        fragment.onRefresh();
        await(() -> fragment.searchTask == null);
        assertEquals("cooking", feedly.searches.get(0).get("query"));
        // With the default search type both sections show, and only Feedly has a match for
        // "cooking".
        assertEquals(List.of("Podcasts - No items", "Feeds", "Cooking"), titles(fragment).subList(0, 3));
    }

    @Test
    public void tappingAFoundFeedSubscribesAndStoresItsArticles() {
        ExploreFragment fragment = openExplore();
        search(fragment, "weekly");
        // An unsubscribed result shows "+". The tap marks the item subscribed at once, while the
        // module and its articles are stored in the background, keyed by the MD5 of the feed
        // address.
        assertEquals("+", badgeText(tile(fragment, "Tech Weekly")));
        tile(fragment, "Tech Weekly").performClick();
        assertTrue(fragment.adapter.items.get(position(fragment, "Tech Weekly")).isSubscribed);
        String guid = Md5Utils.md5(web.url("/rss.xml"));
        await(() -> !appContext.dataManager.getModulesByGuid(guid).isEmpty() && articles(guid).size() == 2);
        Module module = appContext.dataManager.getModulesByGuid(guid).get(0);
        assertTrue(module.getIsAdded() && module.getIsCreatedByUser() && module.getType().equals("Feed"));
        assertEquals("Chips", articles(guid).get(0).getTitle());

        // the new module is in the home list once Explore closes
        activity.onBackPressed();
        idle();
        // The home module list picks up the new module once Back closes Explore.
        assertTrue(moduleNames().contains("Tech Weekly"));
    }

    @Test
    public void tappingASubscribedChannelUnsubscribesIt() {
        ExploreFragment fragment = openExplore();
        // Videos starts subscribed, so the tap clears its badge and the test waits on module 5
        // being marked not added.
        tile(fragment, "Videos").performClick();
        assertNull(badgeText(tile(fragment, "Videos")));
        await(() -> !appContext.dataManager.getModule(5L).getIsAdded());
        activity.onBackPressed();
        idle();
        assertFalse(moduleNames().contains("Videos"));
    }

    @Test
    public void longPressOnAFeedNotSubscribedShowsItsPreview() {
        ExploreFragment fragment = openExplore();
        search(fragment, "weekly");
        // A long press on an unsubscribed result opens a preview of its two articles and stores no
        // module.
        tile(fragment, "Tech Weekly").performLongClick();
        idle();
        Fragment preview = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        assertTrue(preview instanceof PreviewFragment);
        assertEquals("Tech Weekly", preview.getArguments().getString("PreviewTitle"));
        ListView list = preview.getView().findViewById(R.id.preview_list);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tech Weekly", activity.getSupportActionBar().getTitle().toString());
        assertTrue(appContext.dataManager.getModulesByGuid(Md5Utils.md5(web.url("/rss.xml"))).isEmpty());

        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof ExplorePagerFragment);

        // a channel of the app's own, once unsubscribed, previews the articles of its feed
        TestSupport.route("news.example.com", web.baseUrl());
        ExploreFragment channels = (ExploreFragment) pagerFragment().getChildFragmentManager().getFragments().get(0);
        await(() -> channels.adapter != null && titles(channels).contains("News"));
        // The tap unsubscribes News first, so the long press that follows previews it instead of
        // opening its module.
        tile(channels, "News").performClick();
        tile(channels, "News").performLongClick();
        idle();
        Fragment news = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        ListView articles = news.getView().findViewById(R.id.preview_list);
        await(() -> articles.getAdapter() != null);
        assertEquals(2, articles.getAdapter().getCount());
    }

    @Test
    public void longPressOnASubscribedFeedOpensItsModule() {
        ExploreFragment fragment = openExplore();
        // News is subscribed, so the long press opens its article list for module 1.
        tile(fragment, "News").performLongClick();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        assertTrue(shown instanceof FeedItemListFragment);
        assertEquals(1L, shown.getArguments().getLong("ModuleId"));
    }

    List<String> moduleNames() {
        List<String> names = new ArrayList<>();
        // activity.modules holds the modules shown in the home list.
        for (Module module : activity.modules) {
            names.add(module.getName());
        }
        return names;
    }

    List<FeedItem> articles(String guid) {
        for (Feed feed : appContext.dataManager.getFeeds()) {
            if (guid.equals(feed.getGuid())) {
                return appContext.dataManager.getFeedItems(feed.getFeedId());
            }
        }
        // No feed with this guid yet gives an empty list, so the await that polls this keeps
        // waiting.
        return new ArrayList<>();
    }
}
