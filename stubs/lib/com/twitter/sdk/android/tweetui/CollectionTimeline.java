package com.twitter.sdk.android.tweetui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for Twitter Kit's collection timeline (not served): the tweets of a curated collection, in its order. The
 * API sends the tweets and their users apart, with the collection's order.
 */
public class CollectionTimeline implements Timeline<Tweet> {

    public final Long id;

    public CollectionTimeline(Long id) {
        this.id = id;
    }

    @Override
    public List<Tweet> load() throws IOException {
        // Loads a single request of at most 30 tweets, while Twitter Kit's timeline pages through
        // previous and next calls sized by its builder.
        JsonObject page = Twitter.get("/1.1/collections/entries.json?id=custom-" + id + "&count=30&tweet_mode=extended").getAsJsonObject();
        JsonObject tweets = page.getAsJsonObject("objects").getAsJsonObject("tweets");
        JsonObject users = page.getAsJsonObject("objects").getAsJsonObject("users");
        JsonArray ordered = new JsonArray();
        for (JsonElement entry : page.getAsJsonObject("response").getAsJsonArray("timeline")) {
            JsonObject tweet = tweets.getAsJsonObject(entry.getAsJsonObject().getAsJsonObject("tweet").get("id").getAsString());
            tweet.add("user", users.get(tweet.getAsJsonObject("user").get("id_str").getAsString()));
            ordered.add(tweet);
        }
        return Twitter.tweets(ordered);
    }

    public static class Builder {

        private Long id;

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public CollectionTimeline build() {
            return new CollectionTimeline(id);
        }
    }
}
