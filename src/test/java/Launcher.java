/*
 * Starts the app's main activity under Robolectric with native graphics on a 360x640dp xhdpi
 * screen. Before that, it serves a generated banner image for the ads host and installs sample
 * media. Depending on the module property, it starts local servers with sample content and routes
 * their hosts to them through TestSupport. It then opens the module, lets the app run, can type a
 * search, prints the action bar title, the visible texts and the latest toast, and draws the
 * window into a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.TestSupport;
import com.appyet.view.ClearableEditText;
import com.bima.app.R;
import stubs.server.FeedlyServer;
import stubs.server.ForumServer;
import stubs.server.ITunesServer;
import stubs.server.StaticWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import stubs.server.MediaStoreProvider;
import stubs.server.SampleMedia;
import stubs.server.TwitterServer;

/**
 * The app's start command (not a test): runs the app in its host, Robolectric, as the launcher starts it, opens the
 * module named by -Dmodule=..., prints the texts on the screen and writes a screenshot (-Dshot=..., default
 * target/screen.png).
 *
 *   mvn -q clean test -Dtest=Launcher [-Dmodule=News] [-Dshot=target/news.png] [-Dsearch=example]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The house banner of the metadata's ads
        StaticWebServer ads = new StaticWebServer();
        // A 320x50 RGB image with its label drawn on it is encoded to PNG in memory, so the ads
        // server can serve it as /banner.png.
        BufferedImage banner = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        banner.getGraphics().drawString("AppYet house banner", 100, 30);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(banner, "png", png);
        ads.put("/banner.png", "image/png", png.toByteArray());
        // The route is set before the activity launches, so the app's first banner request already
        // reaches the local server.
        TestSupport.route("ads.example.com", ads.baseUrl());

        // The sample media files are written under target/media and offered through a media store
        // provider before launch, so the app can find them from the start.
        MediaStoreProvider.install(SampleMedia.write(new File("target/media")));
        MainActivity activity = TestSupport.launch();
        TestSupport.showWindow(activity);
        // An empty or absent module property skips every server block and the opening of a module,
        // which leaves the start screen.
        String name = System.getProperty("module", "");
        if (name.equals("Community")) {
            // The forum gets one member, one top-level forum (no parent) and one topic by that
            // member; its host is routed before the module opens.
            ForumServer forum = new ForumServer();
            ForumServer.User member = forum.addUser("member", "member");
            ForumServer.Forum general = forum.addForum(null, "General");
            forum.addTopic(general, member, "Welcome to the forum", "<p>Say hello :)</p>");
            TestSupport.route("forum.example.com", forum.baseUrl());
        }
        if (name.equals("Explore")) {
            StaticWebServer web = new StaticWebServer();
            web.put("/feed.xml", "application/rss+xml", "<rss version=\"2.0\"><channel><title>Example News</title><item><title>Hello</title></item></channel></rss>");
            // Explore's search gets one Feedly result, for the RSS served locally, and one iTunes
            // podcast.
            FeedlyServer feedly = new FeedlyServer();
            feedly.add(web.url("/feed.xml"), "Example News", "https://www.example.com/", 100, null);
            ITunesServer itunes = new ITunesServer();
            itunes.add(web.url("/podcast.xml"), "Example Podcast", web.url("/podcast.png"));
            TestSupport.route("cloud.feedly.com", feedly.baseUrl());
            TestSupport.route("itunes.apple.com", itunes.baseUrl());
        }
        if (name.equals("News")) {
            StaticWebServer news = new StaticWebServer();
            // There are three items: the second has an MP3 enclosure and no description, and the
            // other two have a description.
            news.put("/rss.xml", "application/rss+xml", "<rss version=\"2.0\"><channel><title>News</title>"
                    + "<item><title>City opens a new park by the river</title><link>https://news.example.com/park</link>"
                    + "<description>Families came out in the sun for the opening.</description><pubDate>Tue, 03 Mar 2026 08:00:00 GMT</pubDate></item>"
                    + "<item><title>Morning show: the week ahead</title><link>https://news.example.com/show</link>"
                    + "<enclosure url=\"https://news.example.com/show.mp3\" type=\"audio/mpeg\" length=\"1\"/><pubDate>Mon, 02 Mar 2026 07:00:00 GMT</pubDate></item>"
                    + "<item><title>Trains run late after the storm</title><link>https://news.example.com/trains</link>"
                    + "<description>Repairs should end by Friday.</description><pubDate>Sun, 01 Mar 2026 18:30:00 GMT</pubDate></item>"
                    + "</channel></rss>");
            TestSupport.route("news.example.com", news.baseUrl());
        }
        if (name.equals("Tweets")) {
            // The server is built with a consumer key and secret pair, and then gets two tweets
            // from the same screen name.
            TwitterServer twitter = new TwitterServer("bima-consumer-key", "bima-consumer-secret");
            twitter.tweet("bimanews", "Bima News", "Good morning! Today's headlines are out.");
            twitter.tweet("bimanews", "Bima News", "Evening digest: the day in five stories.");
            TestSupport.route("api.twitter.com", twitter.baseUrl());
        }
        if (!name.isEmpty()) {
            // The module opens only after all routes exist, so its first requests reach the local
            // servers.
            TestSupport.openModule(activity, name);
        }
        settle();
        // -Dsearch=... is typed into the search row of Explore's channel page
        String search = System.getProperty("search", "");
        if (!search.isEmpty()) {
            ClearableEditText field = activity.findViewById(R.id.search_edittext);
            field.setText(search);
            // Fires the field's editor action as the keyboard's search key would; settle then
            // waits for the results.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            settle();
        }

        View root = activity.getWindow().getDecorView();
        // The action bar title heads the output, followed by each visible, non-empty text in
        // view-tree order.
        System.out.println("---- " + activity.getSupportActionBar().getTitle());
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        // The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // a first frame starts the image fade-ins, the second shows them
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        String shot = System.getProperty("shot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot);
    }

    // Lets the app's background work and the main thread run for a while, the clock going on (animations, the player)
    private static void settle() throws InterruptedException {
        // 30 rounds of 100ms give about 3 seconds. Each round advances the main looper's clock and
        // runs the tasks that are due, while the real sleep lets background threads make progress.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so a hidden view is skipped together with its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // A TextView's own text is printed before any children it has as a group, so the output
        // follows drawing order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
