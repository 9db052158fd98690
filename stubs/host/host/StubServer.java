/*
 * Server stand-in: one HTTPS server on 127.0.0.1:443 for every host the app names (stubs/hosts maps
 * them to this machine; the build makes the certificate, whose key store is also the trust store).
 * The route sets (Servers) register their paths; each keeps its state in memory and computes each
 * answer from the request.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] bytes;
        public final String body;
        private final Map<String, String> params = new HashMap<>();

        Request(HttpExchange exchange) throws java.io.IOException {
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                // Each header name is lower-cased and keeps only its first value, unlike the
                // exchange's own Headers, which hold every value of a repeated header under a
                // case-insensitive key; a second header of the same name is never seen through
                // this map or header().
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            bytes = readAll(exchange.getRequestBody());
            body = new String(bytes, StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            String type = header("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** A query or form parameter, else the field of a JSON body, else null. */
        public String param(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            JSONObject json = json();
            return json.has(name) ? json.optString(name) : null;
        }

        /** The body as a JSON object (empty when it is none). */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        @Override
        public String toString() {
            return method + " " + host + path;
        }
    }

    /** An answer: status, content type and body. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static final List<Request> requests = new ArrayList<>();
    private static final AtomicInteger inFlight = new AtomicInteger();
    public static boolean print;

    /**
     * Registers the handler for a path on every host (a path ending in '/' takes all below it) and
     * returns the one it replaces, so that a test can put that back.
     */
    public static Handler route(String path, Handler handler) {
        return routes.put(path, handler);
    }

    public static synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to that path, or null. */
    public static synchronized Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public static boolean busy() {
        return inFlight.get() > 0;
    }

    /**
     * Starts the server once per class loader (a server of another Robolectric sandbox is stopped:
     * its handle is kept in the system properties, which all sandboxes share) and installs the
     * route sets.
     */
    public static synchronized void start() {
        Object[] running = (Object[]) System.getProperties().get(StubServer.class.getName());
        if (running != null) {
            if (running[1] == StubServer.class.getClassLoader()) {
                return;
            }
            ((HttpsServer) running[0]).stop(0);
        }
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.createContext("/", StubServer::serve);
            server.start();
            System.getProperties().put(StubServer.class.getName(), new Object[] {server, StubServer.class.getClassLoader()});
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in could not start", e);
        }
        Servers.install();
    }

    private static void serve(HttpExchange exchange) {
        inFlight.incrementAndGet();
        try {
            Request request = new Request(exchange);
            synchronized (StubServer.class) {
                requests.add(request);
            }
            Handler handler = routes.get(request.path);
            for (String path = request.path; handler == null && path.lastIndexOf('/') > 0; ) {
                path = path.substring(0, path.lastIndexOf('/'));
                handler = routes.get(path + "/");
            }
            Reply reply;
            try {
                reply = handler == null ? Reply.text(404, "no route " + request.path) : handler.handle(request);
            } catch (Exception e) {
                reply = Reply.text(500, String.valueOf(e));
            }
            if (print) {
                System.out.println("server: " + request + " -> " + reply.status);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            for (Map.Entry<String, String> e : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(e.getKey(), e.getValue());
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
            inFlight.decrementAndGet();
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
