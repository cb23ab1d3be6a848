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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web servers the app reads pages, feeds and images from: an HTTP server in memory on 127.0.0.1, on
 * a port the OS picks, answering GET and HEAD with the documents put into it; 404 for any other path. The other
 * server stand-ins extend it and answer their own requests (serve).
 */
public class StaticWebServer implements Closeable {

    public static class Document {
        public final String contentType;
        public final byte[] body;

        public Document(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    public final HttpServer server;
    public final Map<String, Document> documents = new ConcurrentHashMap<>();
    public final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();

    public StaticWebServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void put(String path, String contentType, byte[] body) {
        documents.put(path, new Document(contentType, body));
    }

    public void put(String path, String contentType, String body) {
        put(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return baseUrl() + path;
    }

    public int requestCount(String path) {
        Integer count = requestCounts.get(path);
        return count == null ? 0 : count;
    }

    /**
     * Any method gets the document and the query string plays no part; Range and conditional
     * headers are ignored, so the full body always comes with 200 rather than the 206 or 304 many
     * web servers send.
     */
    public void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requestCounts.merge(path, 1, Integer::sum);
        Document document = documents.get(path);
        if (document == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, document.contentType, document.body);
    }

    /** Answers with the body (none to a HEAD request) and ends the exchange. */
    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void sendJson(HttpExchange exchange, int code, Object answer) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The parameters of the request's query, decoded. */
    public static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8"));
        }
        return query;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
