package stubs.server;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Feedly's feed search (cloud.feedly.com): GET /v3/search/feeds?query=&count= answers the feeds of its
 * catalogue whose title, website or address holds the query, at most count of them, in Feedly's JSON.
 */
public class FeedlyServer extends SearchServer<FeedlyServer.Feed> {

    public static class Feed {
        public String feedId;
        public String title;
        public String website;
        public Long subscribers;
        public String visualUrl;
    }

    public FeedlyServer() throws IOException {
        super("/v3/search/feeds");
    }

    public void add(String feedUrl, String title, String website, long subscribers, String visualUrl) {
        Feed feed = new Feed();
        feed.feedId = "feed/" + feedUrl;
        feed.title = title;
        feed.website = website;
        feed.subscribers = subscribers;
        feed.visualUrl = visualUrl;
        catalogue.add(feed);
    }

    @Override
    public String[] texts(Feed feed) {
        return new String[]{feed.title, feed.website, feed.feedId};
    }

    @Override
    public Object search(Map<String, String> query) {
        List<Feed> found = find(query.get("query"));
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 20;
        return Collections.singletonMap("results", found.subList(0, Math.min(count, found.size())));
    }
}
