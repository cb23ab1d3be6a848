/*
 * Drives the forum's thread reader, whose pages render posts as HTML in a WebView, against a stub
 * board holding one twelve-post topic whose first post has four attachments. Tests trigger post
 * actions by calling methods of the fragment's WebBridge and ThreadWebClient directly, then pick
 * items in the list dialogs that follow. Results are checked on the server's objects, on the HTML
 * and javascript URLs the WebView last received, and on started intents, toasts, the clipboard and
 * download requests. The server lives for the whole class, so posts added, edited or deleted by
 * one test stay for the rest.
 */
package app.forum.conversation;

import static app.forum.conversation.ForumScreens.await;
import static app.forum.conversation.ForumScreens.openForum;
import static app.forum.conversation.ForumScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.appyet.TestSupport;
import com.appyet.activity.ImageViewerActivity;
import com.appyet.activity.MainActivity;
import com.appyet.activity.WebBrowserActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumReplyPostActivity;
import com.appyet.view.observablescrollview.ScrollState;
import com.bima.app.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.server.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ForumThreadTest {

    static ForumServer server;
    static ForumServer.User alice, bob, mod;
    static ForumServer.Forum general;
    static ForumServer.Topic thread;
    static ForumServer.Post first, second;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ForumServer();
        alice = server.addUser("alice", "secret");
        bob = server.addUser("bob", "pw");
        mod = server.addUser("mod", "modpw");
        // Only this user may moderate; the delete and undelete test signs in as mod.
        mod.moderator = true;
        general = server.addForum(null, "General");
        // The opening post holds a smiley, an inline image and an outside link, so the rendering,
        // image and link handling can be checked.
        thread = server.addTopic(general, bob, "Long thread",
                "<p>Look :) <img src=\"http://img.example.com/a.png\"> <a href=\"http://www.example.com/page.html\">here</a></p>");
        first = thread.posts.get(0);
        // Two image types, one other file type and one file with no type. The sizes 2048 and 3 MiB
        // are expected to show as "2 KB" and "3 MB", and the apostrophe in the last file name
        // tests escaping in the page's script call.
        first.attachments.add(attachment("image", "http://files.example.com/photo.png", "photo.png", 2048));
        first.attachments.add(attachment("pdf", "http://files.example.com/guide.pdf", "guide.pdf", 3 * 1024 * 1024));
        first.attachments.add(attachment("image/jpeg", "http://files.example.com/chart.jpg", "chart.jpg", 100));
        first.attachments.add(attachment(null, "https://forum.example.com/files/bob's.txt", "bob's.txt", 10));
        second = server.addPost(thread, alice, "<p>Second</p>");
        // Adds Post 3 to Post 12, bob on even numbers and mod on odd ones, for twelve posts in
        // all: the first page holds ten and Post 11 starts page two.
        for (int i = 3; i <= 12; i++) {
            server.addPost(thread, i % 2 == 0 ? bob : mod, "<p>Post " + i + "</p>");
        }
        // Gives Post 3 an author name with angle brackets so the HTML must escape it.
        thread.posts.get(2).authorId = server.addUser("Ann <staff>", "pw").id;
    }

    /**
     * Builds one attachment entry; content_type is left out when the type is null, and the file
     * name is stored as bytes.
     */
    static Map<String, Object> attachment(String type, String url, String name, int size) {
        Map<String, Object> a = new HashMap<>();
        if (type != null) {
            a.put("content_type", type);
        }
        a.put("url", url);
        a.put("filename", name.getBytes());
        a.put("filesize", size);
        return a;
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void route() {
        TestSupport.route("forum.example.com", server.baseUrl());
    }

    /**
     * Polls for the thread page fragment with that zero-based page number whose WebView has
     * received HTML; the array holds the found fragment because the lambda cannot assign a local.
     */
    static ForumThreadPageFragment page(final MainActivity activity, final int number) {
        final ForumThreadPageFragment[] page = new ForumThreadPageFragment[1];
        TestSupport.await(() -> {
            page[0] = ForumScreens.find(activity.getSupportFragmentManager(), ForumThreadPageFragment.class);
            return page[0] != null && page[0].page == number && page[0].webView != null
                    && shadowOf(page[0].webView).getLastLoadDataWithBaseURL() != null;
        });
        return page[0];
    }

    static ForumThreadPageFragment openThread(MainActivity activity) {
        tap(await(activity, ForumBrowseFragment.class, f -> true), "General");
        tap(await(activity, ForumTopicFragment.class, f -> true), "Long thread");
        return page(activity, 0);
    }

    /**
     * The HTML of the last loadDataWithBaseURL call, i.e. the page as rendered.
     */
    static String html(ForumThreadPageFragment page) {
        return shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
    }

    static Dialog latestDialog() {
        // Idles first so a dialog opened by posted work is already showing.
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the item of that label in the list dialog on screen. */
    static void choose(String label) {
        ListView list = ((AlertDialog) latestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their toString text, so labels must be given exactly as shown.
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    static void postMenu(ForumThreadPageFragment page, ForumServer.Post post, String label) {
        // Opens a post's menu the way the page's script would, by post id, then picks a label from
        // the dialog.
        page.new WebBridge(page.getActivity()).invokeContextMenu(post.id);
        choose(label);
    }

    /**
     * Some actions start screens from the activity and some from the application context; this
     * checks the activity first.
     */
    static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(TestSupport.appContext()).getNextStartedActivity();
    }

    @Test
    public void readsAPageAsHtmlAndMovesBetweenPages() {
        MainActivity activity = openForum(null, null);
        ForumThreadPageFragment page = openThread(activity);
        String html = html(page);
        // The checks cover author markup, the ":)" smiley as a sprite, the image wrapped in a link
        // with the IMG_APPYET/// prefix, both file sizes, the escaped author name, the escaped
        // apostrophe in the script call, and the page counter 1/2.
        assertTrue(html.contains("<div class=\"postauthor\">bob</div>"));
        assertTrue(html.contains("mceSmilieSprite mceSmilie1"));
        assertTrue(html.contains("<a href=\"IMG_APPYET///http://img.example.com/a.png\">"));
        assertTrue(html.contains("photo.png (2 KB)"));
        assertTrue(html.contains("guide.pdf (3 MB)"));
        assertTrue(html.contains("<div class=\"postauthor\">Ann &lt;staff&gt;</div>"));
        assertTrue(html.contains("invokeOpenAttachment('" + first.id + "','https://forum.example.com/files/bob\\&#39;s.txt')"));
        assertTrue(html.contains(">1/2</a>"));
        // Post 11 is the eleventh post, so it must not be on the first page of ten.
        assertFalse(html.contains("Post 11"));

        page.new WebBridge(activity).goToPageNext();
        ForumThreadPageFragment next = page(activity, 1);
        assertTrue(html(next).contains("Post 11"));
        assertTrue(html(next).contains(">2/2</a>"));

        next.new WebBridge(activity).showGoToPage();
        // The go-to-page dialog labels each page with its post range; page 1 covers posts 1 to 10
        // and returns to page index 0.
        choose(activity.getString(R.string.page) + " 1 (1-10)");
        page(activity, 0);
    }

    @Test
    public void repliesQuotesAndEditsPosts() {
        MainActivity activity = openForum("alice", "secret");
        ForumThreadPageFragment page = openThread(activity);
        page.getView().findViewById(R.id.float_action_button).performClick();
        Intent reply = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumReplyPostActivity.class.getName(), reply.getComponent().getClassName());
        // The floating button starts a plain reply to this topic for a result.
        assertEquals(thread.id, reply.getStringExtra("ARG_TOPIC_ID"));

        postMenu(page, first, activity.getString(R.string.reply_with_quote));
        Intent quote = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(first.id, quote.getStringExtra("ARG_POST_ID"));
        final ForumReplyPostActivity quoting = Robolectric.buildActivity(ForumReplyPostActivity.class, quote).setup().get();
        // The quote editor loads the quoted post and is expected to start the body with a quote
        // tag naming bob, the author of the first post.
        TestSupport.await(() -> ((EditText) quoting.findViewById(R.id.body)).getText().toString().startsWith("[quote name=\"bob\"]"));
        int posts = thread.posts.size();
        quoting.findViewById(R.id.submit).performClick();
        TestSupport.await(quoting::isFinishing);
        // Submitting the quote adds exactly one post on the server and ends the editor with
        // RESULT_FIRST_USER.
        assertEquals(posts + 1, thread.posts.size());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(quoting).getResultCode());

        postMenu(page, second, activity.getString(R.string.edit_post));
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra("ARG_IS_EDIT_MODE", false));
        final ForumReplyPostActivity editing = Robolectric.buildActivity(ForumReplyPostActivity.class, edit).setup().get();
        // Editing loads the post's stored content unchanged, tags included, and submitting
        // replaces it on the server.
        TestSupport.await(() -> ((EditText) editing.findViewById(R.id.body)).getText().toString().equals("<p>Second</p>"));
        ((EditText) editing.findViewById(R.id.body)).setText("<p>Second, edited</p>");
        editing.findViewById(R.id.submit).performClick();
        TestSupport.await(editing::isFinishing);
        assertEquals("<p>Second, edited</p>", second.content);

        // back on the pages, the reply adds a post to the topic
        ForumPagerFragment pager = (ForumPagerFragment) page.getParentFragment();
        int count = pager.config.postCount;
        // Hands the editor's result to the pager by hand, as the editor was built on its own; the
        // pager must then count one more post.
        pager.onActivityResult(6, Activity.RESULT_FIRST_USER, null);
        assertEquals(count + 1, pager.config.postCount);
    }

    @Test
    public void likesUnlikesAndThanksAPostAndListsWhoDid() {
        MainActivity activity = openForum("alice", "secret");
        ForumThreadPageFragment page = openThread(activity);
        postMenu(page, first, "Like");
        TestSupport.await(() -> first.likes.contains(alice.id));
        final ForumThreadPageFragment p = page;
        // Liking is expected to update the post in place through a javascript updateUI call on
        // that post's element, not a page reload, with the new count in the call.
        TestSupport.await(() -> String.valueOf(shadowOf(p.webView).getLastLoadedUrl()).contains("1 like(s)"));
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("javascript:updateUI('ui_" + first.id + "', "));

        postMenu(page, first, "Unlike");
        TestSupport.await(() -> !first.likes.contains(alice.id));

        postMenu(page, first, "Thank");
        TestSupport.await(() -> first.thanks.contains(alice.id));
        TestSupport.await(() -> String.valueOf(shadowOf(p.webView).getLastLoadedUrl()).contains("1 thank(s)"));

        // the page read again lists who thanked
        page.onRefresh();
        // Thanks appear in the post's thanks list only after the page is read again.
        TestSupport.await(() -> !p.findPost(first.id).thanks.isEmpty());
        page.new WebBridge(activity).viewPostThanks(first.id);
        // The thanks dialog lists users by name; choosing one opens that user's profile.
        choose("alice");
        Intent profile = nextStarted(activity);
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(alice.id, profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void reportsAPostWithAReasonAndRefusesAnEmptyOne() {
        MainActivity activity = openForum("alice", "secret");
        ForumThreadPageFragment page = openThread(activity);
        postMenu(page, first, "Report");
        android.app.AlertDialog dialog = (android.app.AlertDialog) latestDialog();
        // With an empty reason the positive button shows the required error and sends nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.required), ((EditText) dialog.findViewById(R.id.text)).getError());
        assertTrue(server.reports.isEmpty());

        postMenu(page, first, "Report");
        dialog = (android.app.AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("Spam");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !server.reports.isEmpty());
        // Index 2 of the server's stored report holds the reason text.
        assertEquals("Spam", server.reports.get(0)[2]);
        TestSupport.await(() -> activity.getString(R.string.report_success_msg).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void boardErrorsShowTheBoardMessage() {
        MainActivity activity = openForum(null, null);
        ForumThreadPageFragment page = openThread(activity);
        // A guest can open the report dialog; the refusal comes back as the toast text checked
        // below.
        postMenu(page, first, "Report");
        android.app.AlertDialog dialog = (android.app.AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText("Spam");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> "Please sign in".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moderatorDeletesAndUndeletesAPost() {
        MainActivity activity = openForum("mod", "modpw");
        ForumThreadPageFragment page = openThread(activity);
        postMenu(page, second, "Moderate");
        choose("Delete");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> second.deleted);
        final ForumThreadPageFragment reloaded = page(activity, 0);
        // After the delete the page is read again: either a new page fragment replaces this one,
        // or this one's HTML no longer shows the post.
        TestSupport.await(() -> reloaded != ForumScreens.find(activity.getSupportFragmentManager(), ForumThreadPageFragment.class)
                || !html(reloaded).contains("Second"));

        // Looks up the page again, since the one held before may have been replaced.
        ForumThreadPageFragment current = page(activity, 0);
        postMenu(current, second, "Moderate");
        choose("Undelete");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !second.deleted);
    }

    @Test
    public void sharesCopiesAndOpensAPostInTheBrowser() {
        MainActivity activity = openForum(null, null);
        ForumThreadPageFragment page = openThread(activity);
        // A post's address adds p and a #p anchor, both the post id, to the topic's forum and
        // topic ids.
        String url = "https://forum.example.com/viewtopic.php?f=" + general.id + "&t=" + thread.id + "&p=" + first.id + "#p" + first.id;

        postMenu(page, first, "Share");
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the topic title, the post address and then the post's text, each
        // separated by a blank line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Long thread\n\n" + url + "\n\nLook"));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        postMenu(page, second, activity.getString(R.string.copy_post_content));
        // Copying content is expected to put text starting with "Second" on the clipboard, even
        // though the stored content starts with a p tag.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Second"));
        postMenu(page, first, activity.getString(R.string.copy_post_url));
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        postMenu(page, first, activity.getString(R.string.open_in_browser));
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void opensAttachmentsImagesLinksAndTheAuthorProfile() {
        MainActivity activity = openForum("alice", "secret");
        ForumThreadPageFragment page = openThread(activity);
        ForumThreadPageFragment.WebBridge bridge = page.new WebBridge(activity);
        // Signing in leaves the board's member cookie in the WebView's CookieManager for the forum
        // host.
        assertTrue(CookieManager.getInstance().getCookie("forum.example.com").contains("member=" + alice.id));

        // an image attachment opens the image viewer with the session cookie
        bridge.invokeOpenAttachment(first.id, "http://files.example.com/photo.png");
        Intent viewer = nextStarted(activity);
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://files.example.com/photo.png", viewer.getStringArrayListExtra("IMAGE_LINKS").get(0));
        // Images open in the viewer with the session cookie passed on.
        assertTrue(viewer.getStringExtra("COOKIE_STRING").startsWith("session="));
        bridge.invokeOpenAttachment(first.id, "http://files.example.com/chart.jpg");
        viewer = nextStarted(activity);
        // Both the "image" and the "image/jpeg" attachments are images, so the viewer gets both
        // links and is positioned on chart.jpg at index 1; the pdf and text files are not in the
        // list.
        assertEquals(Arrays.asList("http://files.example.com/photo.png", "http://files.example.com/chart.jpg"), viewer.getStringArrayListExtra("IMAGE_LINKS"));
        assertEquals(1, viewer.getIntExtra("SELECTED_POSITION", 0));

        // another file is downloaded
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.invokeOpenAttachment(first.id, "http://files.example.com/guide.pdf");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(activity.getString(R.string.downloading) + ": guide.pdf", ShadowToast.getTextOfLatestToast());
        // the session's cookies go to the forum's own host only
        bridge.invokeOpenAttachment(first.id, "https://forum.example.com/files/bob's.txt");
        assertFalse(cookieSent(downloads, 0));
        // Request 0 went to files.example.com and carries no Cookie header; request 1 is on the
        // forum's host and carries one.
        assertTrue(cookieSent(downloads, 1));

        ForumThreadPageFragment.ThreadWebClient client = page.new ThreadWebClient(activity);
        // a link of a post opens in the app's browser
        client.shouldOverrideUrlLoading(page.webView, "http://www.example.com/page.html");
        Intent browser = nextStarted(activity);
        assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://www.example.com/page.html", browser.getStringExtra("URL"));

        // the avatar opens the author's profile
        bridge.viewAuthorProfile(first.id);
        // Idles so any work posted by the profile lookup has run before the started intent is
        // read.
        TestSupport.idle();
        Intent profile = nextStarted(activity);
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.id, profile.getStringExtra("ARG_USER_ID"));
    }

    static boolean cookieSent(DownloadManager downloads, int request) {
        // True when request n of the download manager has a header named exactly "Cookie".
        return shadowOf(shadowOf(downloads).getRequest(request)).getRequestHeaders().stream().anyMatch(h -> h.first.equals("Cookie"));
    }

    @Test
    public void scrollingHidesAndShowsTheToolbar() {
        MainActivity activity = openForum(null, null);
        ForumThreadPageFragment page = openThread(activity);
        // Scrolling up hides the activity's toolbar and scrolling down shows it again.
        page.onUpOrCancelMotionEvent(ScrollState.UP);
        assertFalse(activity.isToolbarShown());
        page.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertTrue(activity.isToolbarShown());
    }
}
