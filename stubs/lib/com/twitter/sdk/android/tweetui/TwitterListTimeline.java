package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Twitter Kit's list timeline (not served): the tweets of the members of an account's list.
 */
public class TwitterListTimeline implements Timeline<Tweet> {

    public final String slug;
    public final String ownerScreenName;

    public TwitterListTimeline(String slug, String ownerScreenName) {
        this.slug = slug;
        this.ownerScreenName = ownerScreenName;
    }

    @Override
    public List<Tweet> load() throws IOException {
        // Fetches one fixed page synchronously, whereas Twitter Kit pages asynchronously through
        // next and previous.
        return Twitter.tweets(Twitter.get("/1.1/lists/statuses.json?slug=" + Twitter.encode(slug) + "&owner_screen_name="
                + Twitter.encode(ownerScreenName) + "&count=30&include_entities=true&tweet_mode=extended"));
    }

    public static class Builder {

        private String slug;
        private String ownerScreenName;

        public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) {
            this.slug = slug;
            this.ownerScreenName = ownerScreenName;
            return this;
        }

        public TwitterListTimeline build() {
            return new TwitterListTimeline(slug, ownerScreenName);
        }
    }
}
