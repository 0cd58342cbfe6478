/*
 * Stands in for the app's backend (bootstrap/config server, main API, media and resource-package hosts, and the
 * other services the app's settings point at), which cannot be had. A small working replacement on the JDK's
 * HTTP server: state in memory, seeded from seed.json (and seed2.json for part 2), every reply computed from that
 * state and the request. Listens on 127.0.0.1:8090 unless another port is given.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    public static final int DEFAULT_PORT = 8090;
    /** Print one line per request to stderr. */
    public static boolean log;
    public final int port;
    public final State state;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<String, Route>();

    private StubServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        this.port = server.getAddress().getPort();
        state = new State("http://127.0.0.1:" + this.port + "/");
        server.createContext("/", this::serve);
    }

    public static void main(String[] args) throws Exception {
        log = true;
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.err.println("stub server on " + s.state.base);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws Exception {
        StubServer s = new StubServer(port);
        Account.register(s, s.state);
        Learning.register(s, s.state);
        Media.register(s, s.state);
        // Part 2 (achievements, classes, messages, exams, time records, reading, memory training, contests, rankings)
        try {
            Class.forName("stubserver.Part2").getMethod("register", StubServer.class, State.class).invoke(null, s, s.state);
        } catch (ClassNotFoundException e) {
            // part 2 not present
        }
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Registers a route for a path after the leading "/", e.g. "main/login". A path ending in "/" or "*" matches
     * every path it begins (the "*" is dropped); the longest match wins over shorter ones, an exact one over all.
     */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    private Route find(String path) {
        Route r = routes.get(path);
        String best = null;
        if (r == null) {
            for (String k : routes.keySet()) {
                boolean star = k.endsWith("*");
                String p = star ? k.substring(0, k.length() - 1) : k;
                if ((star || k.endsWith("/")) && path.startsWith(p) && (best == null || p.length() > best.length())) {
                    best = p;
                    r = routes.get(k);
                }
            }
        }
        return r;
    }

    private void serve(HttpExchange ex) {
        try {
            Request req = new Request(ex);
            Route r = find(req.path);
            Object body;
            try {
                body = r == null ? null : r.handle(req);
            } catch (Halt h) {
                body = h.body;
            }
            if (log) {
                System.err.println(req.method + " /" + req.path + " " + req.params() + (body == null ? " -> 404" : ""));
            }
            send(ex, req, body);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                byte[] b = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (Exception ignored) {
                // connection gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Request req, Object body) throws Exception {
        byte[] b;
        String type;
        if (body == null) {
            req.status = 404;
            b = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain;charset=UTF-8";
        } else if (body instanceof JSONObject || body instanceof JSONArray) {
            b = body.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
        } else if (body instanceof String) {
            b = ((String) body).getBytes(StandardCharsets.UTF_8);
            type = "text/html;charset=UTF-8";
        } else {
            b = (byte[]) body;
            type = "application/octet-stream";
        }
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        int start = 0;
        int end = b.length;
        String range = req.headers.getFirst("Range");
        if (req.status == 200 && body instanceof byte[] && range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split(",")[0].split("-", -1);
            try {
                start = se[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
                end = se[0].isEmpty() || se[1].isEmpty() ? b.length : Math.min(b.length, Integer.parseInt(se[1]) + 1);
            } catch (NumberFormatException e) {
                start = 0;
            }
            if (start >= b.length || start >= end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            req.status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (end - 1) + "/" + b.length);
        }
        if (body instanceof byte[]) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        }
        if (req.method.equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(end - start));
            ex.sendResponseHeaders(req.status, -1);
            return;
        }
        ex.sendResponseHeaders(req.status, end - start);
        OutputStream out = ex.getResponseBody();
        out.write(b, start, end - start);
    }

    /** A JSONObject from alternating keys and values. */
    public static JSONObject json(Object... kv) throws org.json.JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
