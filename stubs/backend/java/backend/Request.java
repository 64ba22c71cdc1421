/*
 * Stand-in for the program's back end (not served here): one HTTP request as the handlers see it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to the stand-in: method, path below the server's prefix, query, headers and body.
 */
public final class Request {

    public final String method;
    /** Path below the handler's prefix, without a leading slash, e.g. "mobile/v1/stores". */
    public final String path;
    public final Map<String, String> query;
    private final Map<String, List<String>> headers;
    public final String body;
    /** Address of the stand-in as the client reached it, e.g. "http://127.0.0.1:8089/". */
    public final String origin;

    Request(HttpExchange exchange, String prefix) throws IOException {
        this.method = exchange.getRequestMethod();
        String full = exchange.getRequestURI().getRawPath();
        this.path = decode(full.substring(Math.min(prefix.length(), full.length())));
        this.query = parseQuery(exchange.getRequestURI().getRawQuery());
        this.headers = exchange.getRequestHeaders();
        this.body = readBody(exchange.getRequestBody());
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        this.origin = "http://" + host + "/";
    }

    /** The same request seen below another prefix: the given path instead of its own. */
    Request(Request r, String path) {
        this.method = r.method;
        this.path = path;
        this.query = r.query;
        this.headers = r.headers;
        this.body = r.body;
        this.origin = r.origin;
    }

    /** First value of a header (case-insensitive name), or null. */
    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** Query value or the fallback when absent. */
    public String param(String name, String fallback) {
        String v = query.get(name);
        return v == null ? fallback : v;
    }

    /** Integer query value; the fallback when absent or not a number. */
    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The path split on "/"; empty segments dropped. */
    public String[] segments() {
        return path.isEmpty() ? new String[0] : path.replaceAll("^/+|/+$", "").split("/+");
    }

    /** True when the client sent a session token (query "token", the program's RequestHeaders). */
    public boolean hasToken() {
        String token = query.get("token");
        return token != null && !token.isEmpty();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(key, value);
        }
        return map;
    }

    /** Path decoding: a "+" stays a "+". */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
