/*
 * Stand-in for the program's back end (not served here): the servers of the settings screens, the
 * connected devices below <base>/sekai/ (sekaiApiUrl, AsguardDeviceManagementApiWebService) and the
 * about pages below <base>/pages/ (EnvironmentConfig index 9, SettingsUrls), answered from its own
 * data file stubs/backend/data/settings.json.
 */
package backend;

import com.google.gson.JsonArray;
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
import java.util.HashMap;
import java.util.Map;

/**
 * Paths:
 * <ul>
 * <li>GET rest/asgard/device/v1/list?token=t: the devices of the token's account (DeviceInfo
 * list), 401 for an unknown or expired token.</li>
 * <li>GET rest/asgard/device/v1/delete?deviceId=d&amp;token=t: removes that device of the token's
 * account (200), 404 when the account has no such device, 401 for an unknown token.</li>
 * <li>GET {package}/{major}.{minor}/{country}/{page}.html: the page of the data file (settings:
 * legal notice, licensing: licences) as HTML naming the package, version and country asked for;
 * 404 for another page.</li>
 * </ul>
 * Devices removed stay removed for the life of the handler.
 */
public class SettingsHandler implements Handler {

    private final AccountHandler accounts;
    private final JsonObject pages;
    private final Map<String, JsonArray> devices = new HashMap<>();

    public SettingsHandler(AccountHandler accounts) {
        this.accounts = accounts;
        JsonObject data = load();
        this.pages = data.has("pages") ? data.getAsJsonObject("pages") : new JsonObject();
        if (data.has("devices")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("devices").entrySet()) {
                devices.put(e.getKey().toLowerCase(), e.getValue().getAsJsonArray().deepCopy());
            }
        }
    }

    /** The class path resource settings.json, else stubs/backend/data/settings.json; none gives no data. */
    private static JsonObject load() {
        try {
            InputStream in = SettingsHandler.class.getClassLoader() != null
                    ? SettingsHandler.class.getClassLoader().getResourceAsStream("settings.json") : null;
            if (in == null) {
                in = Files.newInputStream(new File("stubs/backend/data/settings.json").toPath());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    @Override
    public Answer answer(Request r) {
        if (!"GET".equals(r.method)) {
            return null;
        }
        if (r.path.startsWith("rest/asgard/device/v1/")) {
            String login = accounts.login(r.query.get("token"));
            if (login == null) {
                return Answer.error(401, "INVALID_TOKEN", "Unknown or expired token");
            }
            switch (r.path) {
                case "rest/asgard/device/v1/list":
                    return Answer.json(devicesOf(login));
                case "rest/asgard/device/v1/delete":
                    return delete(login, r.param("deviceId", ""));
                default:
                    return null;
            }
        }
        String[] s = r.segments();
        if (s.length == 4 && s[3].endsWith(".html") && pages.has(s[3].substring(0, s[3].length() - 5))) {
            return page(pages.getAsJsonObject(s[3].substring(0, s[3].length() - 5)), s[0], s[1], s[2]);
        }
        return null;
    }

    private synchronized JsonArray devicesOf(String login) {
        JsonArray list = devices.get(login.toLowerCase());
        return list == null ? new JsonArray() : list.deepCopy();
    }

    private synchronized Answer delete(String login, String deviceId) {
        JsonArray list = devices.get(login.toLowerCase());
        for (int i = 0; list != null && i < list.size(); i++) {
            if (deviceId.equals(Catalog.str(list.get(i).getAsJsonObject(), "deviceId"))) {
                list.remove(i);
                return new Answer(200, "application/json; charset=utf-8", new byte[0]);
            }
        }
        return Answer.error(404, "DEVICE_NOT_FOUND", "No device " + deviceId + " on this account");
    }

    private static Answer page(JsonObject page, String pkg, String version, String country) {
        StringBuilder html = new StringBuilder("<html><head><title>").append(Catalog.str(page, "title"))
                .append("</title></head><body><h1>").append(Catalog.str(page, "title")).append("</h1>");
        for (JsonElement p : page.has("paragraphs") ? page.getAsJsonArray("paragraphs") : new JsonArray()) {
            html.append("<p>").append(p.getAsString()).append("</p>");
        }
        html.append("<p>").append(pkg).append(" ").append(version).append(" (").append(country).append(")</p></body></html>");
        return new Answer(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
