package stubs.server;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the iTunes Search API (itunes.apple.com): GET /search?media=podcast&term= answers the podcasts of its
 * catalogue whose name or feed address holds the term, in the API's JSON; other media find nothing.
 */
public class ITunesServer extends SearchServer<ITunesServer.Podcast> {

    public static class Podcast {
        public String collectionName;
        public String feedUrl;
        public String artworkUrl600;
    }

    public ITunesServer() throws IOException {
        super("/search");
    }

    public void add(String feedUrl, String name, String artworkUrl) {
        Podcast podcast = new Podcast();
        podcast.feedUrl = feedUrl;
        podcast.collectionName = name;
        podcast.artworkUrl600 = artworkUrl;
        catalogue.add(podcast);
    }

    @Override
    public String[] texts(Podcast podcast) {
        return new String[]{podcast.collectionName, podcast.feedUrl};
    }

    @Override
    public Object search(Map<String, String> query) {
        // Other media find nothing here, while the real API also answers music, movies and more.
        List<Podcast> found = "podcast".equals(query.get("media")) ? find(query.get("term")) : Collections.emptyList();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultCount", found.size());
        answer.put("results", found);
        return answer;
    }
}
