package com.twitter.sdk.android.core;

import android.util.Base64;

import com.appyet.manager.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Twitter Kit (not served): holds the app's configuration and reads the Twitter REST API v1.1 with
 * application-only authentication (the consumer key and secret buy a bearer token at /oauth2/token). The API's address
 * goes through the app's ServerUrl setting (Preferences.resolveUrl).
 */
public class Twitter {

    public static final String API_URL = "https://api.twitter.com";

    private static TwitterConfig config;
    private static String bearerToken;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        bearerToken = null;
    }

    /** GET of an API path ("/1.1/...?..."), as JSON. */
    public static JsonElement get(String pathAndQuery) throws IOException {
        // Twitter Kit's own Twitter class has no such call; this stub reads the REST API itself,
        // buying a bearer token on the first request and sending it with each GET, and any reply
        // other than 200 becomes a TwitterException.
        HttpURLConnection connection = open(pathAndQuery);
        connection.setRequestProperty("Authorization", "Bearer " + token());
        return read(connection);
    }

    public static List<Tweet> tweets(JsonElement array) {
        List<Tweet> tweets = new ArrayList<>();
        for (JsonElement tweet : array.getAsJsonArray()) {
            tweets.add(new Gson().fromJson(tweet, Tweet.class));
        }
        return tweets;
    }

    public static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static synchronized String token() throws IOException {
        if (bearerToken == null) {
            TwitterAuthConfig auth = config.authConfig;
            String credentials = encode(auth.consumerKey) + ":" + encode(auth.consumerSecret);
            HttpURLConnection connection = open("/oauth2/token");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write("grant_type=client_credentials".getBytes(StandardCharsets.UTF_8));
            }
            bearerToken = read(connection).getAsJsonObject().get("access_token").getAsString();
        }
        return bearerToken;
    }

    private static HttpURLConnection open(String path) throws IOException {
        String url = new Preferences(config.context).resolveUrl(API_URL + path);
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static JsonElement read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new TwitterException("HTTP " + code + " for " + connection.getURL().getPath());
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
