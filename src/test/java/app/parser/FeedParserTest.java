/*
 * Tests FeedParser on an RSS 2.0 document built in memory, then the sync path that fetches a
 * module's feed over HTTP and stores its items. rss() wraps item markup in a channel that declares
 * the Atom, iTunes and Media RSS namespaces. The sync tests point news.example.com at a local
 * StaticWebServer and use its request counts to tell whether a fetch happened. articles() reads
 * back what sync stored for the first feed.
 */
package app.parser;

import static org.junit.Assert.assertEquals;

import com.appyet.TestSupport;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.util.Md5Utils;
import stubs.server.StaticWebServer;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

    /**
     * Parses from a UTF-8 byte stream, with a fixed feed URL as the second argument.
     */
    static FeedParser parse(String xml) throws Exception {
        return FeedParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "https://example.com/feed");
    }

    static String rss(String items) {
        return "<rss version=\"2.0\" xmlns:atom=\"http://www.w3.org/2005/Atom\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>News</title>"
                + "<atom:link rel=\"self\" href=\"https://example.com/feed\"/><link>https://example.com/</link>" + items + "</channel></rss>";
    }

    @Test
    public void readsTheArticleFieldsOfAnRssFeed() throws Exception {
        FeedParser parser = parse(rss("<item><title>Episode 1</title><link>https://example.com/1</link><guid>ep-1</guid>"
                + "<description>&lt;p&gt;The &lt;b&gt;first&lt;/b&gt;   one&lt;/p&gt;</description><pubDate>Tue, 03 Jun 2025 09:30:00 +0000</pubDate>"
                + "<enclosure url=\"https://example.com/1.mp3\" type=\"audio/mpeg\" length=\"100\"/><itunes:duration>1:02:03</itunes:duration>"
                + "<media:thumbnail url=\"https://example.com/1.jpg\"/></item>"));
        assertEquals(Feed.FeedTypeEnum.RSS, parser.feed.getFeedType());
        assertEquals("News", parser.feed.getTitle());
        assertEquals("https://example.com/", parser.feed.getWebLink());
        FeedItem item = parser.items.get(0);
        assertEquals("Episode 1", item.getTitle());
        assertEquals("https://example.com/1", item.getLink());
        assertEquals("ep-1", item.getGuid());
        // The description is entity-escaped HTML: its tags are dropped and the three spaces before
        // "one" collapse to one in the snippet.
        assertEquals("The first one", item.getSnippet());
        // The pubDate's instant in epoch milliseconds, read with its +0000 offset.
        assertEquals(1748943000000L, item.getPubDate().getTime());
        assertEquals("https://example.com/1.mp3", item.getEnclosureLink());
        // With an enclosure present, the media URL equals the enclosure URL.
        assertEquals("https://example.com/1.mp3", item.getMediaUrl());
        assertEquals("audio/mpeg", item.getEnclosureType());
        // 1:02:03 is 3600 + 120 + 3 = 3723 seconds, stored in milliseconds.
        assertEquals(Integer.valueOf(3723000), item.getEnclosureDuration());
        assertEquals("https://example.com/1.jpg", item.getThumbnail());
        assertEquals(Md5Utils.md5("https://example.com/1.jpg"), item.getThumbnailMD5());
    }

    @Test
    public void syncStoresTheNewArticlesOfAnAddedModuleOnce() throws Exception {
        ApplicationContext appContext = TestSupport.appContext();
        try (StaticWebServer web = new StaticWebServer()) {
            TestSupport.route("news.example.com", web.baseUrl());
            // Module 1's sync fetches /rss.xml from this host; the first forced sync stores both
            // items.
            web.put("/rss.xml", "application/rss+xml", rss("<item><title>One</title><guid>1</guid></item><item><title>Two</title><guid>2</guid></item>"));
            appContext.syncManager.syncModuleNow(1L, true);
            assertEquals(2, articles(appContext).size());

            web.put("/rss.xml", "application/rss+xml", rss("<item><title>Three</title><guid>3</guid></item><item><title>One</title><guid>1</guid></item>"));
            // not forced: synced a moment ago
            appContext.syncManager.syncModuleNow(1L, false);
            // The unforced sync sent no request, so the count is still the one from the first
            // sync.
            assertEquals(1, web.requestCount("/rss.xml"));
            appContext.syncManager.syncModuleNow(1L, true);
            // Item 3 is new and item 1 repeats guid 1, so three articles are stored, not four.
            assertEquals(3, articles(appContext).size());

            appContext.dataManager.setModuleIsAdded(1L, false);
            appContext.syncManager.syncModuleNow(1L, true);
            // The forced sync of a module that is not added made no request: the count is still 2
            // from the sync above.
            assertEquals(2, web.requestCount("/rss.xml"));
        }
    }

    @Test
    public void aFeedNamingAnExternalDtdIsReadWithoutLoadingIt() throws Exception {
        try (StaticWebServer web = new StaticWebServer()) {
            TestSupport.route("news.example.com", web.baseUrl());
            // The DTD is served so that a fetch of it would be counted rather than fail.
            web.put("/rss-0.91.dtd", "application/xml-dtd", "");
            web.put("/rss.xml", "application/rss+xml", "<!DOCTYPE rss PUBLIC \"-//Netscape Communications//DTD RSS 0.91//EN\" \""
                    + web.url("/rss-0.91.dtd") + "\">" + rss("<item><title>One</title><guid>1</guid></item>"));
            TestSupport.appContext().syncManager.syncModuleNow(1L, true);
            assertEquals("One", articles(TestSupport.appContext()).get(0).getTitle());
            // The item is stored even though the DOCTYPE names an external DTD, and the DTD's path
            // was never requested.
            assertEquals(0, web.requestCount("/rss-0.91.dtd"));
        }
    }

    static List<FeedItem> articles(ApplicationContext appContext) {
        // Takes the first stored feed; with no feed, get(0) throws.
        return appContext.dataManager.getFeedItems(appContext.dataManager.getFeeds().get(0).getFeedId());
    }
}
