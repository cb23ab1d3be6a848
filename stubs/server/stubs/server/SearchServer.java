package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the stand-ins of the feed search services share: a server on 127.0.0.1 that answers one search path with JSON
 * found in the catalogue of entries put into it; 404 for other paths.
 */
public abstract class SearchServer<E> extends StaticWebServer {

    public final String path;
    public final List<E> catalogue = new CopyOnWriteArrayList<>();
    // The query parameters of each search received
    public final List<Map<String, String>> searches = new CopyOnWriteArrayList<>();

    public SearchServer(String path) throws IOException {
        this.path = path;
    }

    @Override
    public void serve(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> query = query(exchange);
        searches.add(query);
        sendJson(exchange, 200, search(query));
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
}
