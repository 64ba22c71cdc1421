/*
 * Stand-in for the program's back end (not served here): the remote configuration services
 * (SunService: init-app, update-app, report-usage; SunUseAppService: use-app) below <base>/sun/.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every call needs a Basic Authorization header (the program sends its API key and secret).
 * Init-app answers the catalogue's configuration groups and an action computed from the
 * application's version code.
 */
public class ConfigHandler implements Handler {

    private final Catalog catalog;

    public ConfigHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Answer answer(Request r) {
        String[] s = r.segments();
        boolean post = "POST".equals(r.method);
        boolean known = post && (r.path.equals("initapp/v1") || r.path.equals("updateapp/v1") || r.path.equals("reportusage/v1"))
                || "GET".equals(r.method) && s.length == 5 && s[0].equals("useapp") && s[1].equals("v1");
        if (!known) {
            return null;
        }
        if (!authorized(r.header("Authorization"))) {
            return result(401, "Missing or malformed Authorization");
        }
        if (!post) {
            JsonObject o = new JsonObject();
            o.addProperty("appId", s[2]);
            o.addProperty("versionName", s[3]);
            o.addProperty("deviceId", s[4]);
            o.addProperty("ts", timestamp(System.currentTimeMillis()));
            return Answer.json(o);
        }
        JsonObject body;
        try {
            JsonElement e = new JsonParser().parse(r.body);
            body = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            return result(400, "The body is not a JSON object");
        }
        String ts = timestamp(System.currentTimeMillis());
        switch (r.path) {
            case "initapp/v1":
                return initApp(body, ts);
            case "updateapp/v1": {
                JsonObject o = new JsonObject();
                o.add("identities", body.has("identities") ? body.get("identities") : new JsonObject());
                o.addProperty("ts", ts);
                return Answer.json(o);
            }
            default: {
                JsonObject o = new JsonObject();
                o.addProperty("ts", ts);
                return Answer.json(o);
            }
        }
    }

    /** InitAppResponse: ts, configurations, polls, profiling, action. */
    private Answer initApp(JsonObject request, String ts) {
        JsonObject application = object(request, "application");
        if (application == null || Catalog.str(application, "id") == null) {
            return result(400, "application.id is required");
        }
        JsonObject settings = catalog.section("application");
        long versionCode = Catalog.num(application, "versionCode", 0);
        String action;
        if (versionCode < Catalog.num(settings, "minVersionCode", 0)) {
            action = "MUST_UPGRADE";
        } else if (versionCode < Catalog.num(settings, "latestVersionCode", 0)) {
            action = "SHOULD_UPGRADE";
        } else {
            action = null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("ts", ts);
        o.add("configurations", catalog.root().get("configurations"));
        JsonObject polls = new JsonObject();
        polls.addProperty("nps", 0);
        polls.addProperty("redirectToStore", 0);
        o.add("polls", polls);
        JsonObject profiling = new JsonObject();
        profiling.addProperty("environment", Catalog.str(catalog.root(), "environment"));
        JsonObject network = object(request, "network");
        profiling.addProperty("operator", network != null && Catalog.str(network, "operator") != null ? Catalog.str(network, "operator") : "unknown");
        JsonObject device = object(request, "device");
        profiling.addProperty("profile", device != null && Catalog.str(device, "name") != null ? Catalog.str(device, "name") : "default");
        profiling.addProperty("updateDate", ts);
        o.add("profiling", profiling);
        // A current version gets an action with no name and no message: the program stores status 0, nothing to show.
        JsonObject a = new JsonObject();
        if (action != null) {
            a.addProperty("action", action);
            a.addProperty("message", Catalog.str(settings, "upgradeMessage"));
            a.addProperty("downloadUrl", "market://details?id=" + Catalog.str(application, "id"));
        }
        a.addProperty("count", 0);
        o.add("action", a);
        return Answer.json(o);
    }

    /** A Basic header whose value decodes to "key:secret". */
    static boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
            return decoded.contains(":");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** WsResult error body: ts, code, message. */
    private static Answer result(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ts", timestamp(System.currentTimeMillis()));
        o.addProperty("code", status);
        o.addProperty("message", message);
        return Answer.json(status, o);
    }

    private static JsonObject object(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The services' time format: UTC with milliseconds, e.g. 2018-11-05T08:30:00.000Z. */
    static String timestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
