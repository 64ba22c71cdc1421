/*
 * Stand-in for the program's back end (not served here): the alerting server's pages below
 * <base>/alerting/. An alert's webview_url names one of them; the alert web view screen fetches
 * it with the WebView's user agent and shows it. Its pictures are the stand-in's /images/.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Path: webview/{id}. The page is computed from the alert of that id in the data file
 * (stubs/backend/data/alerts.json) and from the request: links and pictures point at the address
 * the client used, so that the alert screens' action paths (/_close, /_openplayer/...) resolve
 * against it.
 */
public class AlertingHandler implements Handler {

    private final JsonObject data;

    public AlertingHandler() {
        this(load());
    }

    public AlertingHandler(JsonObject data) {
        this.data = data;
    }

    /**
     * Reads the alerts from the file the system property {@code backend.alerts} names, else from
     * the class path resource {@code alerts.json}, else from stubs/backend/data/alerts.json; none
     * gives no alerts.
     */
    static JsonObject load() {
        try {
            String path = System.getProperty("backend.alerts");
            InputStream in = path != null && !path.isEmpty() ? Files.newInputStream(new File(path).toPath())
                    : AlertingHandler.class.getClassLoader() != null
                    ? AlertingHandler.class.getClassLoader().getResourceAsStream("alerts.json") : null;
            if (in == null) {
                in = Files.newInputStream(new File("stubs/backend/data/alerts.json").toPath());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    @Override
    public Answer answer(Request r) throws IOException {
        String[] s = r.segments();
        if (!"GET".equals(r.method) || s.length != 2 || !"webview".equals(s[0])) {
            return null;
        }
        JsonObject alert = find(s[1]);
        if (alert == null) {
            return null;
        }
        return new Answer(200, "text/html; charset=utf-8", page(alert, r).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject find(String id) {
        JsonElement list = data.get("alerts");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (id.equals(Catalog.str(e.getAsJsonObject(), "id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The alert's page: title, picture, text and one link per button. */
    static String page(JsonObject alert, Request r) {
        String id = Catalog.str(alert, "id");
        String title = Catalog.str(alert, "title");
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>").append(escape(title)).append("</title></head>")
                .append("<body style=\"background:#202020;color:#f0f0f0;font-family:sans-serif\">")
                .append("<h1>").append(escape(title)).append("</h1>");
        if (Catalog.bool(alert, "image")) {
            html.append("<img style=\"width:100%\" alt=\"\" src=\"")
                    .append(escape(Catalog.imageUrl(r.origin, "alert", id, title))).append("\">");
        }
        html.append("<p>").append(escape(Catalog.str(alert, "body"))).append("</p>");
        JsonElement buttons = alert.get("buttons");
        if (buttons != null && buttons.isJsonArray()) {
            for (JsonElement e : buttons.getAsJsonArray()) {
                JsonObject button = e.getAsJsonObject();
                html.append("<a style=\"margin-right:2em;color:#80c0ff\" href=\"")
                        .append(escape(actionUrl(r.origin, Catalog.str(button, "action")))).append("\">")
                        .append(escape(Catalog.str(button, "label"))).append("</a>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /** The action path (e.g. /_close) below the client's address, where the alert screens take it. */
    static String actionUrl(String origin, String action) {
        return (origin.endsWith("/") ? origin.substring(0, origin.length() - 1) : origin) + action;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
