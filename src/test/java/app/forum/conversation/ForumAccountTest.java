/*
 * Robolectric tests that drive the forum's account, people, statistics, message, conversation and
 * settings screens against an in-process ForumServer stub, which is started once for the whole
 * class. Before each test, the forum host is routed to that stub. Tests open a screen, wait for
 * its rows or fragments, fill editors, hand their results back to the opener, and then check both
 * the screens and the server's collections. The server is shared and only ever grows: tests add
 * users, sessions, posts, messages and conversations and never remove them. For that reason,
 * expected counts are read from the server instead of being fixed. The "conversation" config flag
 * is set only inside try blocks and removed in finally.
 */
package app.forum.conversation;

import static app.forum.conversation.ForumScreens.openForum;
import static app.forum.conversation.ForumScreens.selectTab;
import static app.forum.conversation.ForumScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appyet.TestSupport;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumNewMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumReplyPostActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.bima.app.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.core.data.forum.ForumInfo;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import stubs.server.ForumServer;
import stubs.server.StaticWebServer;

/**
 * Every test starts from the data built in startServer plus whatever earlier tests left on the
 * shared server.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {

    /**
     * Shared by every test and only ever added to, so assertions about members, posts or sessions
     * count them here.
     */
    static ForumServer server;
    static ForumServer.User alice, bob;
    static ForumServer.Forum general;
    static ForumServer.Topic hello;

    /**
     * Builds the baseline board: two users, a Location profile field for alice, and one root forum
     * holding two topics, each with one reply.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ForumServer();
        alice = server.addUser("alice", "secret");
        bob = server.addUser("bob", "pw");
        alice.fields.put("Location", "Paris");
        general = server.addForum(null, "General");
        // Hello is alice's topic with bob's reply at posts index 1, which
        // messageTheAuthorOfTheReply opens.
        hello = server.addTopic(general, alice, "Hello", "<p>Hi</p>");
        server.addPost(hello, bob, "<p>Welcome</p>");
        // Rules is started by bob and answered by alice, so it shows in alice's RepliedBy tab and
        // never in her StartedBy tab.
        server.addPost(server.addTopic(general, bob, "Rules", "<p>Be nice</p>"), alice, "<p>Sure</p>");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Runs before every test so that a test which failed inside failNextPage, before its own
     * re-route, does not leave the next test pointed at the 404 server.
     */
    @Before
    public void route() {
        TestSupport.route("forum.example.com", server.baseUrl());
    }

    /** The labels of the rows of a card on screen, once it shows these. */
    static void awaitRows(final Activity activity, final int cardId, String... labels) {
        // The wait ends only when the labels match exactly and in order, so an extra or reordered
        // row keeps it waiting.
        final List<String> expected = Arrays.asList(labels);
        TestSupport.await(() -> rows(activity, cardId).equals(expected));
    }

    /** The rows of a card on screen. */
    static List<View> rowViews(Activity activity, int cardId) {
        // Stays empty when the card is missing or not VISIBLE, which lets awaitRows keep polling
        // until the card appears.
        List<View> rows = new ArrayList<>();
        View card = activity.findViewById(cardId);
        if (card != null && card.getVisibility() == View.VISIBLE) {
            // Only LinearListView children directly under the card are searched; rows nested
            // deeper are not collected.
            for (View list : children(card)) {
                if (list instanceof LinearListView) {
                    rows.addAll(children(list));
                }
            }
        }
        return rows;
    }

    /**
     * Throws when the row lacks that id, because the cast and getText run on the result of
     * findViewById.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** "label" or "label=value" for each row of a card. */
    static List<String> rows(Activity activity, int cardId) {
        List<String> labels = new ArrayList<>();
        for (View row : rowViews(activity, cardId)) {
            // A row with an empty value gives just its label, such as "Sign in", while a row with
            // a value gives "Location=Paris".
            labels.add(text(row, R.id.row_label) + (text(row, R.id.row_value).isEmpty() ? "" : "=" + text(row, R.id.row_value)));
        }
        return labels;
    }

    static List<View> children(View group) {
        List<View> children = new ArrayList<>();
        // The cast fails for a view that is not a ViewGroup, so callers pass only cards and lists.
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            children.add(((ViewGroup) group).getChildAt(i));
        }
        return children;
    }

    /**
     * Clicks the first row whose label matches, ignoring its value, and idles so that the click's
     * handlers run before the caller checks what was started.
     */
    static void tapRow(Activity activity, int cardId, String label) {
        for (View row : rowViews(activity, cardId)) {
            if (label.equals(text(row, R.id.row_label))) {
                row.performClick();
                TestSupport.idle();
                return;
            }
        }
        // Reached when no visible row of the card has the label, including when the card is
        // hidden.
        throw new AssertionError("no row " + label);
    }

    static MainActivity accountTab(String user, String password) {
        // Passing null for both credentials opens the forum as a guest; the tests rely on this for
        // the Sign in and Sign up rows.
        MainActivity activity = openForum(user, password);
        selectTab(activity, "Account");
        return activity;
    }

    /** The screen the app started from the application context, built with its intent. */
    static <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call reads the next launch made from
        // the application context and not from an activity.
        Intent intent = shadowOf(TestSupport.appContext()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the same intent gives the new screen the extras the app put there, such as
        // ARG_USER_NAME.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The caller fetches the request itself so that it can check the request code and later pass
     * the result back with receiveResult.
     */
    static <T extends Activity> T startedForResult(ShadowActivity.IntentForResult request, Class<T> type) {
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Used for every editor; an editor that stays open, for example on a validation error, makes
     * the wait time out.
     */
    static void submit(final Activity editor) {
        editor.findViewById(R.id.submit).performClick();
        TestSupport.await(editor::isFinishing);
        // The tests then hand this RESULT_FIRST_USER back to the opener through receiveResult so
        // that the opener reloads.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(editor).getResultCode());
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The list holds the result because the lambda can only capture effectively final
        // variables; it is cleared on each poll so that a stale hit is not kept.
        final List<T> found = new ArrayList<>();
        TestSupport.await(() -> {
            found.clear();
            T f = ForumScreens.find(activity.getSupportFragmentManager(), type);
            if (f != null) {
                found.add(f);
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * Each row is built fresh from the adapter with no convert view, so this reads the adapter's
     * data and not what is on screen.
     */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a view with that id are skipped, so only rows that carry the text are
            // listed.
            if (row.findViewById(id) != null) {
                texts.add(text(row, id));
            }
        }
        return texts;
    }

    static void scrollToEnd(ListView list) {
        // Selects the last position and then lays the list out at a fixed size so that the
        // selection takes effect in a list that has no real window.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, 1080, 1920);
    }

    /** Scrolls to the end while the board answers nothing but 404, until the app shows the error; the rows stay. */
    static void failNextPage(final ListView list) throws Exception {
        // Counts toasts first, so the wait ends only on a toast shown after this point.
        final int toasts = ShadowToast.shownToastCount();
        try (StaticWebServer down = new StaticWebServer()) {
            TestSupport.route("forum.example.com", down.baseUrl());
            // Scrolls on every poll, because a single scroll may come before the list is ready to
            // request its next page.
            TestSupport.await(() -> {
                scrollToEnd(list);
                return ShadowToast.shownToastCount() > toasts;
            });
        }
        // Restores the real server only after the 404 server has closed; later scrolls then load
        // the page that failed.
        TestSupport.route("forum.example.com", server.baseUrl());
        // The list stays visible after the failure, so the rows already loaded are kept.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void accountCardSignsInShowsTheMemberRowsAndSignsOut() {
        MainActivity activity = accountTab(null, null);
        // As a guest, the account card offers only sign-in and sign-up, while the forum card is
        // the same for guests and members.
        awaitRows(activity, R.id.card_account, "Sign in", "Sign up");
        awaitRows(activity, R.id.card_forum, "People", "Statistics");

        tapRow(activity, R.id.card_account, "Sign in");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Sign in is requested with code 3; the test checks this exact code.
        assertEquals(3, request.requestCode);
        ForumSignInActivity signIn = startedForResult(request, ForumSignInActivity.class);
        type(signIn, R.id.user_name, "alice");
        type(signIn, R.id.password, "secret");
        submit(signIn);

        // the module opens again, signed in
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_FIRST_USER, null);
        TestSupport.await(() -> ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.home_tab_pager_tab)).getTabCount() == 6);
        selectTab(activity, "Account");
        awaitRows(activity, R.id.card_account, "Messages", "Profile", "Settings", "Sign out");

        // signing out asks first, forgets the account and opens the module as a guest
        tapRow(activity, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the server session to end and the tabs to be rebuilt, since the two
        // happen separately.
        TestSupport.await(() -> !server.sessions.containsValue(alice.id)
                && ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.home_tab_pager_tab)).getTabCount() == 3);
        // Module 2 is the forum module used across these tests, including in the intents built
        // directly later on.
        ForumInfo forum = TestSupport.appContext().forumManager.getForumInfo(2L);
        assertNull(TestSupport.appContext().preferences.getForumUserName(forum));
        assertFalse(forum.isSignedIn());
        selectTab(activity, "Account");
        awaitRows(activity, R.id.card_account, "Sign in", "Sign up");
    }

    @Test
    public void signUpRegistersAndSignsIn() {
        MainActivity activity = accountTab(null, null);
        awaitRows(activity, R.id.card_account, "Sign in", "Sign up");
        tapRow(activity, R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        ForumSignUpActivity signUp = startedForResult(request, ForumSignUpActivity.class);
        // "alice" already exists, so the first submit fails with a toast and the editor stays open
        // with its other fields kept.
        type(signUp, R.id.user_name, "alice");
        type(signUp, R.id.email, "carol@example.com");
        type(signUp, R.id.password, "pw");
        signUp.findViewById(R.id.submit).performClick();
        TestSupport.await(() -> "This user name is taken".equals(ShadowToast.getTextOfLatestToast()));

        // Only the user name changes; the email and password typed before are submitted with it.
        type(signUp, R.id.user_name, "carol");
        submit(signUp);
        assertEquals("carol@example.com", server.userNamed("carol").email);
        ForumInfo forum = TestSupport.appContext().forumManager.getForumInfo(2L);
        assertEquals("carol", forum.user.userName);
        assertEquals("carol", TestSupport.appContext().preferences.getForumUserName(forum));
    }

    @Test
    public void profileShowsTheInfoCardAndTheTopicsStartedAndRepliedTo() {
        MainActivity activity = accountTab("alice", "secret");
        awaitRows(activity, R.id.card_account, "Messages", "Profile", "Settings", "Sign out");
        tapRow(activity, R.id.card_account, "Profile");
        ForumProfileActivity profile = started(ForumProfileActivity.class);
        assertEquals("alice", profile.getIntent().getStringExtra("ARG_USER_NAME"));
        TestSupport.await(() -> !rows(profile, R.id.card_profile_stats).isEmpty());
        List<String> info = rows(profile, R.id.card_profile_stats);
        // Counted from the server because other tests add posts by alice, for example the
        // signature test's reply.
        long posts = server.posts.values().stream().filter(p -> p.authorId.equals(alice.id)).count();
        // Only the first row and the last two rows are compared exactly; rows 1 and 2 are checked
        // by their labels alone.
        assertEquals(Arrays.asList("Online=Yes", "Posts=" + posts, "Location=Paris"),
                Arrays.asList(info.get(0), info.get(info.size() - 2), info.get(info.size() - 1)));
        assertTrue(info.get(1).startsWith("Last activity="));
        assertTrue(info.get(2).startsWith("Registered="));

        ForumProfileTabsFragment tabs = fragment(profile, ForumProfileTabsFragment.class);
        assertEquals("Started by", ((TextView) tabs.tabStrip.tabs.getChildAt(1)).getText().toString());
        // alice started only Hello, so StartedBy lists just that title.
        assertEquals(Arrays.asList("Hello"), ForumScreens.titles(ForumScreens.await(profile, ForumTopicFragment.class,
                f -> f.getArguments().getSerializable("ARG_DISPLAY_MODE").toString().equals("StartedBy"))));
        // Tab 2 shows RepliedBy; contains is used because other tests can add alice's replies to
        // more topics.
        tabs.tabStrip.tabs.getChildAt(2).performClick();
        ForumTopicFragment replies = ForumScreens.await(profile, ForumTopicFragment.class,
                f -> f.getArguments().getSerializable("ARG_DISPLAY_MODE").toString().equals("RepliedBy"));
        assertTrue(ForumScreens.titles(replies).contains("Rules"));

        // a topic opens its pages on this screen
        tap(replies, "Rules");
        // Tapping a topic opens its pager fragment inside the profile screen instead of starting
        // another activity.
        TestSupport.await(() -> ForumScreens.find(profile.getSupportFragmentManager(), ForumPagerFragment.class) != null);
    }

    @Test
    public void peopleListsTheMembersOnlineAPageAtATimeAndOpensAProfile() throws Exception {
        // Adds 24 members with live sessions. Together with alice's sign-in this gives more than
        // one page of 20 online members.
        for (int i = 1; i <= 24; i++) {
            ForumServer.User member = server.addUser(String.format("member%02d", i), "pw");
            server.sessions.put("session" + i, member.id);
        }
        MainActivity activity = accountTab("alice", "secret");
        awaitRows(activity, R.id.card_forum, "People", "Statistics");
        tapRow(activity, R.id.card_forum, "People");
        ForumPeopleActivity people = started(ForumPeopleActivity.class);
        final ForumPeopleFragment list = fragment(people, ForumPeopleFragment.class);
        TestSupport.await(() -> list.adapter != null);
        // The first page holds 20 members, and alice is listed first.
        assertEquals(20, list.adapter.getCount());
        assertEquals("alice", list.adapter.getItem(0).userName);
        // a tap on the loading row opens nothing; a page that fails is loaded by a later scroll
        list.listView.performItemClick(null, 20, 20);
        failNextPage(list.listView);
        // The online count is the number of distinct users among all sessions, including sessions
        // left by other tests.
        final int online = new HashSet<>(server.sessions.values()).size();
        TestSupport.await(() -> {
            scrollToEnd(list.listView);
            return list.adapter.getCount() == online;
        });

        // Position 1 maps to adapter item 1, and its id and name must reach the profile screen's
        // extras.
        list.listView.performItemClick(null, 1, 1);
        Intent profile = shadowOf(people).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(list.adapter.getItem(1).userId, profile.getStringExtra("ARG_USER_ID"));
        assertEquals(list.adapter.getItem(1).userName, profile.getStringExtra("ARG_USER_NAME"));
    }

    @Test
    public void statisticsShowTheBoardCounts() {
        MainActivity activity = accountTab(null, null);
        awaitRows(activity, R.id.card_forum, "People", "Statistics");
        tapRow(activity, R.id.card_forum, "Statistics");
        ForumStatisticsActivity statistics = started(ForumStatisticsActivity.class);
        TestSupport.await(() -> !rows(statistics, R.id.card_statistics_stats).isEmpty());
        // the screen's bar has the theme's action bar colour, for which its refresh icon is tinted white
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) statistics.findViewById(R.id.toolbar).getBackground()).getColor());
        // Only the two topics from startServer exist. Posts, members and online counts come from
        // the shared server, and the two active members are those who posted.
        assertEquals(Arrays.asList("Topics=2", "Posts=" + server.posts.size(), "Members=" + server.users.size(), "Active members=2",
                "Members online=" + new HashSet<>(server.sessions.values()).size()), rows(statistics, R.id.card_statistics_stats));
    }

    /**
     * Returns null until the tab's MessageBoxFragment with that box id has been created, so
     * callers wait on it.
     */
    static MessageBoxFragment box(ForumMessageTabFragment tabs, String boxId) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof MessageBoxFragment && boxId.equals(((MessageBoxFragment) f).boxId)) {
                return (MessageBoxFragment) f;
            }
        }
        return null;
    }

    @Test
    public void privateMessagesShowTheBoxesAsTabsAndSendAMessage() {
        // Bob's message to alice is added directly on the server so that the inbox has one known
        // row.
        ForumServer.Message lunch = server.newMessage(bob, "Lunch?", "<p>At noon</p>");
        lunch.toIds.add(alice.id);
        server.messages.add(lunch);
        MainActivity activity = accountTab("alice", "secret");
        awaitRows(activity, R.id.card_account, "Messages", "Profile", "Settings", "Sign out");
        tapRow(activity, R.id.card_account, "Messages");
        ForumMessageActivity messages = started(ForumMessageActivity.class);
        final ForumMessageTabFragment tabs = fragment(messages, ForumMessageTabFragment.class);
        // The board reports two boxes, Inbox first; tab 1 holds the box with id "sent".
        TestSupport.await(() -> tabs.tabStrip.tabs.getChildCount() == 2);
        assertEquals("Inbox", ((TextView) tabs.tabStrip.tabs.getChildAt(0)).getText().toString());
        TestSupport.await(() -> box(tabs, "inbox") != null && box(tabs, "inbox").adapter != null);
        assertEquals(Arrays.asList("Lunch?"), texts(box(tabs, "inbox").listView, R.id.conversationtitle));
        assertEquals(Arrays.asList("bob"), texts(box(tabs, "inbox").listView, R.id.conversationauthor));

        // a new message written from the Sent box shows there
        tabs.tabStrip.tabs.getChildAt(1).performClick();
        TestSupport.await(() -> box(tabs, "sent") != null && box(tabs, "sent").adapter != null);
        assertTrue(texts(box(tabs, "sent").listView, R.id.conversationtitle).isEmpty());
        shadowOf(messages).clickMenuItem(R.id.menu_new_message);
        ShadowActivity.IntentForResult request = shadowOf(messages).getNextStartedActivityForResult();
        ForumNewMessageActivity editor = startedForResult(request, ForumNewMessageActivity.class);
        type(editor, R.id.recipients, "bob");
        type(editor, R.id.subject, "Re: Lunch?");
        type(editor, R.id.body, "Yes");
        submit(editor);
        // The last message on the server is the one just sent; recipients are resolved from the
        // typed name to bob's id.
        ForumServer.Message sent = server.messages.get(server.messages.size() - 1);
        assertEquals(Arrays.asList(bob.id), sent.toIds);
        assertEquals("Yes", sent.body);
        // Handing the result back makes the screen reload the Sent box, which then lists the new
        // subject.
        shadowOf(messages).receiveResult(request.intent, Activity.RESULT_FIRST_USER, null);
        TestSupport.await(() -> box(tabs, "sent").adapter != null && texts(box(tabs, "sent").listView, R.id.conversationtitle).equals(Arrays.asList("Re: Lunch?")));
    }

    @Test
    public void conversationsInboxLoadsMorePagesAndStartsAConversation() throws Exception {
        // 21 conversations give one full page of 20 plus one more. The newest, Chat 21, comes
        // first.
        for (int i = 1; i <= 21; i++) {
            server.addConversation(bob, "Chat " + i, "<p>Hi " + i + "</p>", alice);
        }
        // The flag makes the board offer conversations, which adds the Conversations row to the
        // account card; finally removes it for the other tests.
        server.config.put("conversation", "1");
        try {
            MainActivity activity = accountTab("alice", "secret");
            awaitRows(activity, R.id.card_account, "Messages", "Conversations", "Profile", "Settings", "Sign out");
            tapRow(activity, R.id.card_account, "Conversations");
            ForumConversationActivity conversations = started(ForumConversationActivity.class);
            final ForumConversationBoxFragment box = fragment(conversations, ForumConversationBoxFragment.class);
            TestSupport.await(() -> box.adapter != null);
            assertEquals(20, box.adapter.getCount());
            assertEquals("Chat 21", box.adapter.getItem(0).title);
            // a tap on the loading row opens nothing; a page that fails keeps the rows
            box.listView.performItemClick(null, 21, 21);
            failNextPage(box.listView);
            // Taken from the server because other tests add conversations too.
            final int count = server.conversations.size();
            Runnable loadAll = () -> TestSupport.await(() -> {
                scrollToEnd(box.listView);
                return box.adapter.getCount() == count;
            });
            loadAll.run();
            // a refresh pages on again
            shadowOf(conversations).clickMenuItem(R.id.menu_refresh);
            loadAll.run();

            shadowOf(conversations).clickMenuItem(R.id.menu_new_conversation);
            ShadowActivity.IntentForResult request = shadowOf(conversations).getNextStartedActivityForResult();
            assertEquals(8, request.requestCode);
            ForumNewConversationActivity editor = startedForResult(request, ForumNewConversationActivity.class);
            // Submitting with no recipients marks the field as required and keeps the editor open.
            editor.findViewById(R.id.submit).performClick();
            assertEquals(editor.getString(R.string.required), ((EditText) editor.findViewById(R.id.recipients)).getError());
            type(editor, R.id.recipients, "bob");
            type(editor, R.id.subject, "Plans");
            type(editor, R.id.body, "Shall we?");
            submit(editor);
            shadowOf(conversations).receiveResult(request.intent, Activity.RESULT_FIRST_USER, null);
            // After the result is handed back, the new conversation is listed first.
            TestSupport.await(() -> box.adapter.getCount() > 0 && "Plans".equals(box.adapter.getItem(0).title));
        } finally {
            server.config.remove("conversation");
        }
    }

    /**
     * Waits for the page fragment at that pager position whose web view last loaded HTML
     * containing the text. The array lets the lambda hand the fragment back.
     */
    static ForumConversationPageFragment conversationPage(ForumConversationFragment conversation, int position, String text) {
        final ForumConversationPageFragment[] page = new ForumConversationPageFragment[1];
        TestSupport.await(() -> {
            for (Fragment f : conversation.getChildFragmentManager().getFragments()) {
                if (f instanceof ForumConversationPageFragment && ((ForumConversationPageFragment) f).getPosition() == position && ((ForumConversationPageFragment) f).webView != null) {
                    page[0] = (ForumConversationPageFragment) f;
                    WebView view = page[0].webView;
                    return shadowOf(view).getLastLoadDataWithBaseURL() != null && shadowOf(view).getLastLoadDataWithBaseURL().data.contains(text);
                }
            }
            return false;
        });
        return page[0];
    }

    @Test
    public void conversationOpensItsPagesMovesBetweenThemAndReplies() {
        // With Message 1 plus 19 more, Trip has 20 messages. The checks below show 10 per page,
        // which gives two pages.
        ForumServer.Conversation trip = server.addConversation(bob, "Trip", "<p>Message 1</p>", alice);
        for (int i = 2; i <= 20; i++) {
            trip.messages.add(server.newMessage(i % 2 == 0 ? alice : bob, "Trip", "<p>Message " + i + "</p>"));
        }
        // The name contains angle brackets so the test can check that author names are
        // HTML-escaped in the page.
        ForumServer.User ann = server.addUser("Ann <staff>", "pw");
        trip.participants.add(ann.id);
        // Message 3 is attributed to Ann, who was added as a participant.
        trip.messages.get(2).fromId = ann.id;
        server.config.put("conversation", "1");
        try {
            openForum("alice", "secret");
            // Starts the conversation screen directly with the module id, without going through
            // the account card.
            Intent intent = new Intent(TestSupport.appContext(), ForumConversationActivity.class).putExtra("ARG_MODULE_ID", 2L);
            ForumConversationActivity conversations = Robolectric.buildActivity(ForumConversationActivity.class, intent).setup().get();
            final ForumConversationBoxFragment box = fragment(conversations, ForumConversationBoxFragment.class);
            TestSupport.await(() -> box.adapter != null);
            // Searches for Trip because other tests leave more conversations in alice's box.
            int row = 0;
            while (!box.adapter.getItem(row).title.equals("Trip")) {
                row++;
            }
            // Uses row + 1 because list positions are one ahead of adapter items.
            box.listView.performItemClick(null, row + 1, row + 1);
            TestSupport.idle();
            ForumConversationFragment conversation = fragment(conversations, ForumConversationFragment.class);
            assertEquals(2, conversation.pageCount);
            ForumConversationPageFragment first = conversationPage(conversation, 0, "Message 10");
            String html = shadowOf(first.webView).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains("<div class=\"postauthor\">bob</div>"));
            assertTrue(html.contains("<div class=\"postauthor\">Ann &lt;staff&gt;</div>"));
            // Message 11 belongs to the second page, so it must be absent from the first.
            assertFalse(html.contains("Message 11"));
            assertTrue(html.contains(">1/2</a>"));

            // Calls the page's bridge directly to move to the next page, and then idles so the
            // pager changes.
            first.new PageBridge().goToPageNext();
            TestSupport.idle();
            assertEquals(1, conversation.pager.getCurrentItem());
            conversationPage(conversation, 1, "Message 20");
            conversation.showGoToPageDialog();
            ListView pages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Page labels give the page number and the range of messages: item 1 covers messages
            // 11 to 20.
            assertEquals("Page 2 (11-20)", pages.getAdapter().getItem(1).toString());
            pages.performItemClick(null, 0, 0);
            assertEquals(0, conversation.pager.getCurrentItem());

            // a reply adds a page
            shadowOf(conversations).clickMenuItem(R.id.menu_reply);
            ShadowActivity.IntentForResult request = shadowOf(conversations).getNextStartedActivityForResult();
            ForumNewConversationActivity reply = startedForResult(request, ForumNewConversationActivity.class);
            assertEquals(trip.id, reply.getIntent().getStringExtra("ARG_CONVERSATION_ID"));
            type(reply, R.id.body, "See you there");
            submit(reply);
            // Index 20 is the 21st message, which starts a third page, so the page count checked
            // next becomes 3.
            assertEquals("See you there", trip.messages.get(20).body);
            shadowOf(conversations).receiveResult(request.intent, Activity.RESULT_FIRST_USER, null);
            assertEquals(3, conversation.pageCount);
            conversation.goToLastPage();
            conversationPage(conversation, 2, "See you there");
        } finally {
            server.config.remove("conversation");
        }
    }

    /**
     * Opens General, then Hello, then chooses the message item on the menu of bob's reply.
     */
    static void messageTheAuthorOfTheReply(MainActivity activity) {
        tap(ForumScreens.await(activity, ForumBrowseFragment.class, f -> true), "General");
        tap(ForumScreens.await(activity, ForumTopicFragment.class, f -> true), "Hello");
        ForumThreadTest.postMenu(ForumThreadTest.page(activity, 0), hello.posts.get(1), "Send the author a message");
    }

    @Test
    public void postAuthorGetsAPrivateMessageOrAConversationAsTheBoardAllows() {
        MainActivity activity = openForum("alice", "secret");
        messageTheAuthorOfTheReply(activity);
        // Without the conversation flag, the app opens the private-message editor with bob already
        // filled in as recipient.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ForumNewMessageActivity editor = startedForResult(request, ForumNewMessageActivity.class);
        assertEquals("bob", ((EditText) editor.findViewById(R.id.recipients)).getText().toString());
        type(editor, R.id.subject, "About your welcome");
        type(editor, R.id.body, "Thanks");
        submit(editor);
        assertEquals("About your welcome", server.messages.get(server.messages.size() - 1).subject);

        // With the flag set, the same menu item opens a new conversation addressed to bob instead.
        server.config.put("conversation", "1");
        try {
            activity = openForum("alice", "secret");
            messageTheAuthorOfTheReply(activity);
            Intent conversation = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ForumNewConversationActivity.class.getName(), conversation.getComponent().getClassName());
            assertEquals("bob", conversation.getStringExtra("ARG_USER_NAME"));
        } finally {
            server.config.remove("conversation");
        }
    }

    /**
     * The settings fragment sits in content_frame and exposes its signature preference.
     */
    static EditTextPreference signature(ForumSettingsActivity settings) {
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return ((ForumSettingsFragment) fragment).signaturePreference;
    }

    @Test
    public void signatureIsKeptShownAgainAndAddedToReplies() {
        MainActivity activity = accountTab("alice", "secret");
        awaitRows(activity, R.id.card_account, "Messages", "Profile", "Settings", "Sign out");
        tapRow(activity, R.id.card_account, "Settings");
        ForumSettingsActivity settings = started(ForumSettingsActivity.class);
        ListView list = settings.findViewById(android.R.id.list);
        // Item 0 opens the signature's edit dialog; this is a framework dialog, hence
        // android.app.AlertDialog below.
        list.performItemClick(null, 0, 0);
        TestSupport.idle();
        signature(settings).getEditText().setText("-- alice");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        settings.finish();

        // Rebuilding the screen with the same intent checks that the signature was stored and is
        // shown again.
        ForumSettingsActivity again = Robolectric.buildActivity(ForumSettingsActivity.class, settings.getIntent()).setup().get();
        assertEquals("-- alice", signature(again).getText());

        // Opens the reply editor directly for Hello in General.
        Intent intent = new Intent(TestSupport.appContext(), ForumReplyPostActivity.class).putExtra("ARG_MODULE_ID", 2L)
                .putExtra("ARG_FORUM_ID", general.id).putExtra("ARG_TOPIC_ID", hello.id);
        ForumReplyPostActivity reply = Robolectric.buildActivity(ForumReplyPostActivity.class, intent).setup().get();
        type(reply, R.id.body, "Me too");
        submit(reply);
        // The signature is appended after a blank line to the text typed in the reply.
        assertEquals("Me too\n\n-- alice", hello.posts.get(hello.posts.size() - 1).content);
    }
}
