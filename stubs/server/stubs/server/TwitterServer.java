/*
 * Answers only the fields and parameters read here; paging parameters such as since_id and max_id
 * are ignored and every result starts with the newest tweet.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Twitter REST API v1.1 endpoints the timelines read, in memory on 127.0.0.1 on a port the OS picks:
 * application-only authentication (POST /oauth2/token with the app's consumer key and secret gives a bearer token),
 * and the user, search, collection and list timelines answered from the tweets it holds, newest first.
 */
public class TwitterServer extends StaticWebServer {

    public static class Status {
        public long id;
        public String screenName;
        public String name;
        public String text;
        public Date createdAt = new Date();
    }

    public final String consumerKey;
    public final String consumerSecret;
    public final String token = UUID.randomUUID().toString();
    public final List<Status> tweets = new CopyOnWriteArrayList<>();
    // "custom-<id>" -> tweet ids in the collection's order
    public final Map<String, List<Long>> collections = new ConcurrentHashMap<>();
    // "<owner>/<slug>" -> the screen names of the list's members
    public final Map<String, List<String>> lists = new ConcurrentHashMap<>();

    public TwitterServer(String consumerKey, String consumerSecret) throws IOException {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /** A new tweet of that account; returns its id. */
    public long tweet(String screenName, String name, String text) {
        Status status = new Status();
        status.id = 1000 + tweets.size();
        status.screenName = screenName;
        status.name = name;
        status.text = text;
        tweets.add(status);
        return status.id;
    }

    public void collection(long id, Long... tweetIds) {
        collections.put("custom-" + id, Arrays.asList(tweetIds));
    }

    public void list(String owner, String slug, String... members) {
        lists.put(owner.toLowerCase() + "/" + slug, Arrays.asList(members));
    }

    @Override
    public void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (path.equals("/oauth2/token")) {
            String credentials = URLEncoder.encode(consumerKey, "UTF-8") + ":" + URLEncoder.encode(consumerSecret, "UTF-8");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod()) || !body.equals("grant_type=client_credentials")
                    || !("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).equals(authorization)) {
                sendJson(exchange, 403, error("Unable to verify your credentials"));
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("token_type", "bearer");
            answer.addProperty("access_token", token);
            sendJson(exchange, 200, answer);
            return;
        }
        if (!("Bearer " + token).equals(authorization)) {
            sendJson(exchange, 401, error("Invalid or expired token"));
            return;
        }
        // Twenty is the default for every timeline here, while the real search endpoint defaults
        // to fifteen.
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 20;
        List<Status> found = new ArrayList<>();
        if (path.equals("/1.1/statuses/user_timeline.json")) {
            for (Status status : newestFirst()) {
                // Replies are told by a leading @ in the text, not by the reply fields of the real
                // API.
                if (status.screenName.equalsIgnoreCase(query.get("screen_name"))
                        && !("true".equals(query.get("exclude_replies")) && status.text.startsWith("@"))) {
                    found.add(status);
                }
            }
            sendJson(exchange, 200, json(found, count));
        } else if (path.equals("/1.1/search/tweets.json")) {
            for (Status status : newestFirst()) {
                if (matches(status, query.get("q"))) {
                    found.add(status);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("statuses", json(found, count));
            sendJson(exchange, 200, answer);
        } else if (path.equals("/1.1/collections/entries.json") && collections.containsKey(query.get("id"))) {
            sendJson(exchange, 200, collectionEntries(collections.get(query.get("id")), count));
        } else if (path.equals("/1.1/lists/statuses.json")
                && lists.containsKey(String.valueOf(query.get("owner_screen_name")).toLowerCase() + "/" + query.get("slug"))) {
            List<String> members = lists.get(query.get("owner_screen_name").toLowerCase() + "/" + query.get("slug"));
            for (Status status : newestFirst()) {
                if (members.contains(status.screenName)) {
                    found.add(status);
                }
            }
            sendJson(exchange, 200, json(found, count));
        } else {
            sendJson(exchange, 404, error("Sorry, that page does not exist"));
        }
    }

    // Every word of the query is in the text; "-filter:retweets" leaves retweets out
    public static boolean matches(Status status, String q) {
        // Only plain words, all required, and -filter:retweets are understood; the real search
        // also takes phrases, OR and other operators.
        for (String word : q.split(" +")) {
            if (word.equals("-filter:retweets")) {
                if (status.text.startsWith("RT @")) {
                    return false;
                }
            } else if (!status.text.toLowerCase().contains(word.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    public List<Status> newestFirst() {
        List<Status> sorted = new ArrayList<>(tweets);
        sorted.sort((a, b) -> Long.compare(b.id, a.id));
        return sorted;
    }

    // The tweets and their users apart, and the collection's order
    public JsonObject collectionEntries(List<Long> ids, int count) {
        JsonObject tweetObjects = new JsonObject();
        JsonObject users = new JsonObject();
        JsonArray timeline = new JsonArray();
        for (Long id : ids.subList(0, Math.min(count, ids.size()))) {
            for (Status status : tweets) {
                if (status.id == id) {
                    JsonObject tweet = json(status);
                    users.add(userId(status), tweet.remove("user"));
                    JsonObject user = new JsonObject();
                    user.addProperty("id_str", userId(status));
                    tweet.add("user", user);
                    tweetObjects.add(String.valueOf(id), tweet);
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", String.valueOf(id));
                    JsonObject item = new JsonObject();
                    item.add("tweet", entry);
                    timeline.add(item);
                }
            }
        }
        JsonObject objects = new JsonObject();
        objects.add("tweets", tweetObjects);
        objects.add("users", users);
        JsonObject response = new JsonObject();
        response.add("timeline", timeline);
        JsonObject answer = new JsonObject();
        answer.add("objects", objects);
        answer.add("response", response);
        return answer;
    }

    public static String userId(Status status) {
        return String.valueOf(status.screenName.toLowerCase().hashCode() & 0x7fffffff);
    }

    public static JsonArray json(List<Status> statuses, int count) {
        JsonArray array = new JsonArray();
        for (Status status : statuses.subList(0, Math.min(count, statuses.size()))) {
            array.add(json(status));
        }
        return array;
    }

    public static JsonObject json(Status status) {
        JsonObject user = new JsonObject();
        user.addProperty("id_str", userId(status));
        user.addProperty("name", status.name);
        user.addProperty("screen_name", status.screenName);
        JsonObject tweet = new JsonObject();
        tweet.addProperty("id", status.id);
        tweet.addProperty("id_str", String.valueOf(status.id));
        tweet.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(status.createdAt));
        // full_text is always sent, where the real API gives it only with tweet_mode=extended and
        // text otherwise.
        tweet.addProperty("full_text", status.text);
        tweet.add("user", user);
        return tweet;
    }

    /**
     * The real errors also carry a numeric code beside the message.
     */
    public static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return answer;
    }
}
