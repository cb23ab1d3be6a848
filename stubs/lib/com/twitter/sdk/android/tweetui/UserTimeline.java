package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Twitter Kit's user timeline (not served): the tweets of one account, replies left out.
 */
public class UserTimeline implements Timeline<Tweet> {

    public final String screenName;
    public final Integer maxItemsPerRequest;

    public UserTimeline(String screenName, Integer maxItemsPerRequest) {
        this.screenName = screenName;
        this.maxItemsPerRequest = maxItemsPerRequest;
    }

    @Override
    public List<Tweet> load() throws IOException {
        // Fetches one page synchronously, whereas Twitter Kit pages asynchronously through next
        // and previous.
        return Twitter.tweets(Twitter.get("/1.1/statuses/user_timeline.json?screen_name=" + Twitter.encode(screenName)
                + "&count=" + maxItemsPerRequest + "&trim_user=false&exclude_replies=true&tweet_mode=extended"));
    }

    public static class Builder {

        private String screenName;
        private Integer maxItemsPerRequest = 30;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName, maxItemsPerRequest);
        }
    }
}
