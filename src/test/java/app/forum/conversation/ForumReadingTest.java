package app.forum.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.bima.app.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.data.forum.ForumInfo;
import stubs.server.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ForumReadingTest {

    static ForumServer server;
    static ForumServer.User alice, mod;
    static ForumServer.Forum general, news, sub, link;
    static ForumServer.Topic welcome, sticky, ann;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ForumServer();
        alice = server.addUser("alice", "secret");
        mod = server.addUser("mod", "modpw");
        mod.moderator = true;
        general = server.addForum(null, "General");
        news = server.addForum(null, "News");
        news.category = true;
        sub = server.addForum(news.id, "Releases");
        link = server.addForum(null, "Home page");
        link.url = "https://www.example.com/";
        welcome = server.addTopic(general, mod, "Welcome", "<p>Hello :)</p>");
        sticky = server.addTopic(general, mod, "Rules", "<p>Be nice</p>");
        sticky.sticky = true;
        ann = server.addTopic(general, mod, "Big news", "<p>News</p>");
        ann.announcement = true;
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void route() {
        TestSupport.route("forum.example.com", server.baseUrl());
    }

    static MainActivity openForum(String user, String password) {
        if (user != null) {
            ForumInfo forum = TestSupport.appContext().forumManager.getForumInfo(2L);
            TestSupport.appContext().preferences.setForumUserName(forum, user);
            TestSupport.appContext().preferences.setForumPassword(forum, password);
        }
        final MainActivity activity = TestSupport.launch();
        TestSupport.openModule(activity, "Community");
        TestSupport.await(() -> ((TabLayout) activity.findViewById(R.id.home_tab_pager_tab)).getTabCount() > 0);
        return activity;
    }

    @Test
    public void signedInMemberSeesAllTabs() {
        MainActivity activity = openForum("alice", "secret");
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Browse", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertTrue(TestSupport.appContext().forumManager.getForumInfo(2L).isSignedIn());
    }
}
