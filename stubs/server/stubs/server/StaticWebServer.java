package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web servers the app reads pages, feeds and images from: an HTTP server in memory on 127.0.0.1, on
 * a port the OS picks, answering GET and HEAD with the documents put into it; 404 for any other path.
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
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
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

    public void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requestCounts.merge(path, 1, Integer::sum);
        Document document = documents.get(path);
        if (document == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", document.contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : document.body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(document.body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
