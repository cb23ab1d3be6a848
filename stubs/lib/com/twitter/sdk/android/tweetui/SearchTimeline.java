package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Twitter Kit's search timeline (not served): the tweets matching a query, retweets left out.
 */
public class SearchTimeline implements Timeline<Tweet> {

    public final String query;

    public SearchTimeline(String query) {
        this.query = query;
    }

    @Override
    public List<Tweet> load() throws IOException {
        return Twitter.tweets(Twitter.get("/1.1/search/tweets.json?q=" + Twitter.encode(query + " -filter:retweets")
                + "&result_type=filtered&count=30&include_entities=true&tweet_mode=extended").getAsJsonObject().get("statuses"));
    }

    public static class Builder {

        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public SearchTimeline build() {
            return new SearchTimeline(query);
        }
    }
}
