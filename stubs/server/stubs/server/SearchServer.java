package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the stand-ins of the feed search services share: an HTTP server in memory on 127.0.0.1, on a port the OS
 * picks, that answers one search path with JSON found in the catalogue of entries put into it; 404 for other paths.
 */
public abstract class SearchServer<E> implements Closeable {

    public final HttpServer server;
    public final List<E> catalogue = new CopyOnWriteArrayList<>();
    // The query parameters of each search received
    public final List<Map<String, String>> searches = new CopyOnWriteArrayList<>();

    public SearchServer(String path) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().equals(path)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8"));
            }
            searches.add(query);
            respond(exchange, search(query));
        });
        server.start();
    }

    /** The JSON answer to the query parameters of a search. */
    public abstract Object search(Map<String, String> query);

    /** The texts of an entry a search looks in. */
    public abstract String[] texts(E entry);

    /** The catalogue entries with the words in one of their texts, ignoring case; none for no words. */
    public List<E> find(String words) {
        List<E> found = new ArrayList<>();
        String wanted = words == null ? "" : words.trim().toLowerCase(Locale.ROOT);
        for (E entry : catalogue) {
            for (String text : texts(entry)) {
                if (!wanted.isEmpty() && text != null && text.toLowerCase(Locale.ROOT).contains(wanted)) {
                    found.add(entry);
                    break;
                }
            }
        }
        return found;
    }

    public void respond(HttpExchange exchange, Object answer) throws IOException {
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
