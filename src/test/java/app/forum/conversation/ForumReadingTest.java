/*
 * Runs the forum module's list screens end to end under Robolectric against a local stub board.
 * The screens covered are guest and member connection, the tab set, browsing categories and link
 * forums, topic paging and refresh, the member lists, search, subscribing and sharing, and sign-in
 * followed by a new topic. One ForumServer is filled once for the class, and @Before points the
 * forum's host at it and clears any injected failure before each test. Each test opens the module
 * through ForumScreens, waits for a fragment whose list has loaded, then checks row titles,
 * started intents or toasts. Topics, subscriptions and read marks added by one test stay on the
 * server for later tests, so several assertions use contains or the server's live list instead of
 * fixed values.
 */
package app.forum.conversation;

import static app.forum.conversation.ForumScreens.await;
import static app.forum.conversation.ForumScreens.longPressAndChoose;
import static app.forum.conversation.ForumScreens.openForum;
import static app.forum.conversation.ForumScreens.selectTab;
import static app.forum.conversation.ForumScreens.tap;
import static app.forum.conversation.ForumScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.appyet.activity.WebBrowserActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.bima.app.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.core.data.forum.ForumInfo;
import stubs.server.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ForumReadingTest {

    /**
     * Shared by every test in the class and closed once after the last one.
     */
    static ForumServer server;
    static ForumServer.User alice, mod;
    /**
     * Covers the row kinds the browse list must handle: a plain forum, a category with a child
     * forum, a forum that is a web link, and a forum with enough topics to need a second page.
     */
    static ForumServer.Forum general, news, releases, link, busy;
    static ForumServer.Topic welcome, rules, bigNews, release;

    @BeforeClass
    public static void startServer() throws Exception {
        // Builds the board's tree and content; the tests read titles, ids and subscriber and
        // reader sets from these objects.
        server = new ForumServer();
        alice = server.addUser("alice", "secret");
        mod = server.addUser("mod", "modpw");
        general = server.addForum(null, "General");
        news = server.addForum(null, "News");
        // Marked as a category so tapping it opens a nested forum list and not a topic list.
        news.category = true;
        releases = server.addForum(news.id, "Releases");
        link = server.addForum(null, "Home page");
        // A forum with a url is expected to open that page in the in-app browser and not a topic
        // list.
        link.url = "https://www.example.com/";
        busy = server.addForum(null, "Busy");
        welcome = server.addTopic(general, mod, "Welcome", "<p>Hello :)</p>");
        rules = server.addTopic(general, mod, "Rules", "<p>Be nice</p>");
        // Sticky and announcement flags decide the topic order: the General list is expected to
        // read Big news (announcement), Rules (sticky), then Welcome.
        rules.sticky = true;
        bigNews = server.addTopic(general, mod, "Big news", "<p>News</p>");
        bigNews.announcement = true;
        release = server.addTopic(releases, alice, "Version 2", "<p>Out now</p>");
        server.addPost(welcome, alice, "<p>Hi all</p>");
        // Twenty-five topics: one first page of twenty plus five more that only appear after the
        // list loads its next page.
        for (int i = 1; i <= 25; i++) {
            server.addTopic(busy, mod, "Busy " + i, "<p>Topic " + i + "</p>");
        }
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void route() {
        // The app keeps using its own forum host, so share links stay on that host while requests
        // reach the stub server.
        TestSupport.route("forum.example.com", server.baseUrl());
        // Clears a failure another test may have set, so only the test that sets it sees failing
        // requests.
        server.failing = null;
    }

    /**
     * Takes the next intent started through the application context; the link forum, search box
     * and sign-in button are expected to start their screens there.
     */
    static Intent nextStarted() {
        return shadowOf(TestSupport.appContext()).getNextStartedActivity();
    }

    @Test
    public void guestConnectsAndSeesTheBoardTabs() {
        MainActivity activity = openForum(null, null);
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        // A guest gets three tabs; a stored account adds member tabs, giving six.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Browse", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertEquals(AccountFragment.class, ForumScreens.tabs(activity).pagerAdapter.getItem(0).getClass());
        // The first tab's fragment carries the module id 2 under which the tests also read the
        // ForumInfo.
        assertEquals(2L, ForumScreens.tabs(activity).pagerAdapter.getItem(0).getArguments().getLong("ARG_MODULE_ID"));

        // the module opens again on the tab chosen last
        tabs.getTabAt(2).select();
        // Leaves the module and reopens it by name, so the check below sees the tab choice
        // restored and not the default Browse tab.
        activity.onBackPressed();
        TestSupport.idle();
        TestSupport.openModule(activity, "Community");
        TestSupport.await(() -> tabs.getTabCount() == 3 && tabs.getSelectedTabPosition() == 2);
    }

    @Test
    public void storedAccountSignsInAndAddsTheMemberTabs() {
        MainActivity activity = openForum("alice", "secret");
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        // Signing in with stored credentials is expected to add three member tabs to the guest's
        // three and to put the user name on the module's ForumInfo.
        assertEquals(6, tabs.getTabCount());
        assertEquals("alice", TestSupport.appContext().forumManager.getForumInfo(2L).user.userName);
    }

    @Test
    public void closedBoardShowsItsMessage() {
        // Makes the board report itself closed with a message; the finally block restores both
        // keys so the tests after this one find an open board.
        server.config.put("is_open", false);
        server.config.put("result_text", "Closed for maintenance".getBytes());
        try {
            openForumExpectingNoTabs();
            assertEquals("Closed for maintenance", ShadowToast.getTextOfLatestToast());
        } finally {
            server.config.put("is_open", true);
            server.config.remove("result_text");
        }
    }

    /**
     * openForum waits for tabs, which a closed board never shows, so this waits for any toast
     * instead.
     */
    static void openForumExpectingNoTabs() {
        MainActivity activity = TestSupport.launch();
        TestSupport.openModule(activity, "Community");
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void browsesTheForumTree() {
        MainActivity activity = openForum(null, null);
        ForumBrowseFragment root = await(activity, ForumBrowseFragment.class, f -> true);
        // Top level lists all four forums in the server's order, including the category and the
        // link forum.
        assertEquals(Arrays.asList("General", "News", "Home page", "Busy"), titles(root));

        // a category opens the forums under it
        tap(root, "News");
        // The predicate picks the nested list by its forum id, since the root browse fragment is
        // also on screen and has a loaded list.
        ForumBrowseFragment nested = await(activity, ForumBrowseFragment.class, f -> f.forumId.equals(news.id));
        assertEquals(Arrays.asList("Releases"), titles(nested));

        // a forum without sub-forums opens its topics
        tap(nested, "Releases");
        ForumTopicFragment topics = await(activity, ForumTopicFragment.class, f -> true);
        assertEquals(Arrays.asList("Version 2"), titles(topics));

        // Back returns to the category, then to the root
        activity.onBackPressed();
        TestSupport.idle();
        nested = await(activity, ForumBrowseFragment.class, f -> f.forumId.equals(news.id));
        // the board fails a reload once the user has left the category: the error shows
        synchronized (server) {
            server.failing = "get_forum";
            nested.onRefresh();
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The failed reload is expected to show the standard error toast even though the category
        // is no longer on screen.
        TestSupport.await(() -> activity.getString(R.string.standard_error_message).equals(ShadowToast.getTextOfLatestToast()));
        // The root browse list has forum id "-1".
        root = await(activity, ForumBrowseFragment.class, f -> f.forumId.equals("-1"));

        // a link forum opens its page
        tap(root, "Home page");
        Intent browser = nextStarted();
        assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.example.com/", browser.getStringExtra("URL"));
    }

    @Test
    public void forumTopicListShowsAnnouncementsAndStickiesFirstThenLoadsMorePagesAndRefreshes() {
        MainActivity activity = openForum(null, null);
        tap(await(activity, ForumBrowseFragment.class, f -> true), "General");
        ForumTopicFragment topics = await(activity, ForumTopicFragment.class, f -> true);
        // Announcement first, then sticky, then normal topics.
        assertEquals(Arrays.asList("Big news", "Rules", "Welcome"), titles(topics));

        activity.onBackPressed();
        TestSupport.idle();
        tap(await(activity, ForumBrowseFragment.class, f -> true), "Busy");
        final ForumTopicFragment busyTopics = await(activity, ForumTopicFragment.class, f -> true);
        // Only twenty of the twenty-five topics come in the first page; titles skips the loading
        // row at the foot.
        assertEquals(20, titles(busyTopics).size());
        final ListView list = ForumScreens.list(busyTopics);
        // the loading row at the foot is no topic
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        list.setSelection(list.getAdapter().getCount() - 1);
        // Robolectric does not lay views out on its own, so each poll lays the list out at a fixed
        // size to let it place the rows at the last position and ask for the next page; the wait
        // ends when all 25 titles are shown.
        TestSupport.await(() -> {
            list.layout(0, 0, 1080, 1920);
            return titles(busyTopics).size() == 25;
        });
        // Newest first: Busy 25 is row 0 and Busy 1 is row 24.
        assertEquals("Busy 1", titles(busyTopics).get(24));

        // pull to refresh reads the list again
        server.addTopic(busy, alice, "Busy 26", "<p>New</p>");
        busyTopics.onRefresh();
        // Busy 26 is the newest, so it leads the reloaded list; paging again then brings the count
        // to 26.
        TestSupport.await(() -> !titles(busyTopics).isEmpty() && titles(busyTopics).get(0).equals("Busy 26"));
        list.setSelection(list.getAdapter().getCount() - 1);
        TestSupport.await(() -> {
            list.layout(0, 0, 1080, 1920);
            return titles(busyTopics).size() == 26;
        });
    }

    @Test
    public void memberListsSubscribedTimelineParticipatedAndUnreadTopics() {
        // Alice subscribes to one topic and one forum, and has read Version 2, before signing in.
        welcome.subscribers.add(alice.id);
        general.subscribers.add(alice.id);
        release.readers.add(alice.id);
        MainActivity activity = openForum("alice", "secret");

        selectTab(activity, "Subscribed");
        // Each member tab holds a ForumTopicFragment; the display mode argument tells which tab's
        // list was found.
        List<String> subscribed = titles(await(activity, ForumTopicFragment.class, f -> f.getArguments().getSerializable("ARG_DISPLAY_MODE").toString().equals("Subscribed")));
        // The Subscribed list holds the subscribed forum General and then the subscribed topic
        // Welcome.
        assertEquals(Arrays.asList("General", "Welcome"), subscribed);

        selectTab(activity, "Timeline");
        List<String> timeline = titles(await(activity, ForumTopicFragment.class, f -> f.getArguments().getSerializable("ARG_DISPLAY_MODE").toString().equals("Timeline")));
        assertEquals(20, timeline.size());
        // Compares with the server's current first topic and not a fixed title, since other tests
        // in the class add topics.
        assertEquals(server.topicsWhere(t -> true).get(0).title, timeline.get(0));

        selectTab(activity, "Participated");
        List<String> participated = titles(await(activity, ForumTopicFragment.class, f -> f.getArguments().getSerializable("ARG_DISPLAY_MODE").toString().equals("Participated")));
        // Alice replied to Welcome and started Version 2, which end the list; Rules has no post by
        // her.
        assertEquals(Arrays.asList("Welcome", "Version 2"), participated.subList(participated.size() - 2, participated.size()));
        assertFalse(participated.contains("Rules"));

        selectTab(activity, "Unread");
        List<String> unread = titles(await(activity, ForumTopicFragment.class, f -> f.getArguments().getSerializable("ARG_DISPLAY_MODE").toString().equals("Unread")));
        assertTrue(unread.contains("Busy 25"));
        // Version 2 is in alice's read set, so it must not be unread, while Busy 25 is.
        assertFalse(unread.contains("Version 2"));
    }

    @Test
    public void searchOpensTheSearchScreenWithTheMatchingTopics() {
        MainActivity activity = openForum(null, null);
        ForumBrowseFragment root = await(activity, ForumBrowseFragment.class, f -> true);
        // Submitting the query on the browse screen starts a separate search screen and does not
        // filter the list.
        root.onQueryTextSubmit("nice");
        Intent intent = nextStarted();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("nice", intent.getStringExtra("ARG_SEARCH_QUERY"));

        // The search screen is built by hand from the started intent, since Robolectric only
        // records the intent.
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get();
        final ForumTopicFragment results = (ForumTopicFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TestSupport.await(() -> ForumScreens.list(results).getAdapter() != null);
        // Only Rules contains "nice", in its body "Be nice".
        assertEquals(Arrays.asList("Rules"), titles(results));
    }

    @Test
    public void memberSubscribesAndUnsubscribesATopicAndSharesIt() {
        MainActivity activity = openForum("alice", "secret");
        tap(await(activity, ForumBrowseFragment.class, f -> true), "General");
        ForumTopicFragment topics = await(activity, ForumTopicFragment.class, f -> true);

        // Starts from unsubscribed whatever earlier tests did, so the first toggle must subscribe
        // and the second unsubscribe.
        rules.subscribers.remove(alice.id);
        longPressAndChoose(topics, "Rules", R.id.menu_toggle_subscribe);
        TestSupport.await(() -> rules.subscribers.contains(alice.id));
        longPressAndChoose(topics, "Rules", R.id.menu_toggle_subscribe);
        TestSupport.await(() -> !rules.subscribers.contains(alice.id));

        longPressAndChoose(topics, "Rules", R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a blank line, then the topic's address on the forum host
        // with forum id f and topic id t.
        assertEquals("Rules\n\nhttps://forum.example.com/viewtopic.php?f=" + general.id + "&t=" + rules.id, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newTopicAsksAGuestToSignInThenPostsAndReloadsTheList() {
        MainActivity activity = openForum(null, null);
        tap(await(activity, ForumBrowseFragment.class, f -> true), "General");
        ForumTopicFragment topics = await(activity, ForumTopicFragment.class, f -> true);
        // As a guest, the new-topic button opens sign-in and not the editor.
        topics.getView().findViewById(R.id.float_action_button).performClick();
        Intent signIn = nextStarted();
        assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());

        // sign in: a wrong password gives the board's message, the right one keeps the account
        ForumSignInActivity signInScreen = Robolectric.buildActivity(ForumSignInActivity.class, signIn).setup().get();
        ((EditText) signInScreen.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signInScreen.findViewById(R.id.password)).setText("wrong");
        // A wrong password keeps the screen open and shows the text the board returned.
        signInScreen.findViewById(R.id.submit).performClick();
        TestSupport.await(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) signInScreen.findViewById(R.id.password)).setText("secret");
        signInScreen.findViewById(R.id.submit).performClick();
        // A correct password finishes the screen; the name is then stored in preferences and the
        // module's ForumInfo reports signed in.
        TestSupport.await(signInScreen::isFinishing);
        ForumInfo forum = TestSupport.appContext().forumManager.getForumInfo(2L);
        assertEquals("alice", TestSupport.appContext().preferences.getForumUserName(forum));
        assertTrue(forum.isSignedIn());

        // signed in, the button opens the editor of a topic of this forum
        topics.getView().findViewById(R.id.float_action_button).performClick();
        // Signed in, the same button starts the editor for a result, naming the forum of the list
        // it was pressed on.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumNewTopicActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(general.id, editor.getStringExtra("ARG_FORUM_ID"));

        ForumNewTopicActivity newTopic = Robolectric.buildActivity(ForumNewTopicActivity.class, editor).setup().get();
        newTopic.findViewById(R.id.submit).performClick();
        // An empty subject is refused with the required error before anything is sent.
        assertEquals(newTopic.getString(R.string.required), ((EditText) newTopic.findViewById(R.id.subject)).getError());
        ((EditText) newTopic.findViewById(R.id.subject)).setText("Questions");
        ((EditText) newTopic.findViewById(R.id.body)).setText("Ask here");
        newTopic.findViewById(R.id.submit).performClick();
        TestSupport.await(newTopic::isFinishing);
        // A posted topic ends the editor with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(newTopic).getResultCode());

        // The editor was built on its own, so its result is handed back to the list fragment by
        // hand; that result must reload the list so the new topic appears.
        topics.onActivityResult(4, Activity.RESULT_FIRST_USER, null);
        final ForumTopicFragment reloaded = topics;
        TestSupport.await(() -> titles(reloaded).contains("Questions"));
    }
}
