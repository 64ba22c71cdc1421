/*
 * Stand-in for the program's back end (not served here): the data of the stand-in, read from its
 * own file (catalog.json), and the builders of the JSON forms the program's clients read.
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Channels, programs, VOD contents, stores, categories and configuration of the stand-in.
 * Program times in the file are minutes relative to the stand-in's start, so the schedule always
 * has something on air.
 */
public final class Catalog {

    static final long SLOT_MS = 5L * 60L * 1000L;

    /**
     * Origin of the program times: the start of the five minutes in which the stand-in was loaded. It stays put
     * for the run, as a real schedule does, so the EPG database the program fetched earlier matches the
     * recordings and details it fetches later, and a program on air at the start stays so for 25 minutes.
     */
    static final long ORIGIN = slotStart(System.currentTimeMillis());

    private final JsonObject root;

    private Catalog(JsonObject root) {
        this.root = root;
    }

    /**
     * Reads the catalog from the file the system property {@code backend.catalog} names, else from
     * the class path resource {@code catalog.json}, else from stubs/backend/data/catalog.json below
     * the working directory.
     */
    public static Catalog load() throws IOException {
        String path = System.getProperty("backend.catalog");
        if (path != null && !path.isEmpty()) {
            return load(new File(path));
        }
        InputStream in = Catalog.class.getClassLoader() == null ? null
                : Catalog.class.getClassLoader().getResourceAsStream("catalog.json");
        if (in != null) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Catalog(new JsonParser().parse(reader).getAsJsonObject());
            }
        }
        return load(new File("stubs/backend/data/catalog.json"));
    }

    public static Catalog load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Catalog(new JsonParser().parse(reader).getAsJsonObject());
        }
    }

    public JsonObject root() {
        return root;
    }

    public JsonObject section(String name) {
        JsonElement e = root.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = root.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item.getAsJsonObject());
            }
        }
        return out;
    }

    /** The entry of the list whose "id" is the given one, or null. */
    public JsonObject find(String listName, String id) {
        for (JsonObject o : list(listName)) {
            if (id != null && id.equals(str(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    /** Start of the five minutes holding the given moment. */
    static long slotStart(long now) {
        return now - now % SLOT_MS;
    }

    public static long startOf(JsonObject program) {
        return ORIGIN + num(program, "start", 0) * 60_000L;
    }

    public static long endOf(JsonObject program) {
        return startOf(program) + num(program, "duration", 30) * 60_000L;
    }

    /** Address of a generated picture of the stand-in (served by {@link ImageHandler}). */
    public static String imageUrl(String origin, String kind, String id, String label) {
        return origin + "images/" + kind + "/" + id + ".png?label="
                + URLEncoder.encode(label == null ? id : label, StandardCharsets.UTF_8);
    }

    /** Images in the program's form (api.model.Image: type, url). */
    static JsonArray images(String origin, String id, String label, String... types) {
        JsonArray images = new JsonArray();
        for (String type : types) {
            JsonObject image = new JsonObject();
            image.addProperty("type", type);
            image.addProperty("url", imageUrl(origin, type, id, label));
            images.add(image);
        }
        return images;
    }

    /**
     * A VOD content as api.model.ProgramDetail (context "Vod"). Subscriber-only stores give no
     * stream offer to a client without a session token.
     */
    public JsonObject vodDetail(JsonObject content, String origin, boolean signedIn) {
        String id = str(content, "id");
        String title = str(content, "title");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("groupId", id);
        o.addProperty("title", title);
        o.addProperty("subTitle", str(content, "genre") + " - " + num(content, "year", 0));
        o.addProperty("type", str(content, "type"));
        o.addProperty("programType", bool(content, "kids") ? "jeunesse" : str(content, "genre"));
        o.addProperty("context", "Vod");
        String store = storeOf(content);
        o.addProperty("storeId", store);
        o.addProperty("duration", num(content, "duration", 0));
        o.addProperty("moralityLevel", num(content, "moralityLevel", 1));
        o.addProperty("customerRating", num(content, "customerRating", 0));
        o.addProperty("definition", "HD");
        if ("Series".equals(str(content, "type"))) {
            o.addProperty("seriesId", id);
            o.addProperty("seasonId", id + "-s" + num(content, "seasons", 1));
        }
        o.add("images", images(origin, id, title, "portrait", "landscape", "background"));
        JsonArray offers = new JsonArray();
        JsonObject storeObject = find("stores", store);
        if (signedIn || storeObject == null || bool(storeObject, "access")) {
            JsonObject offer = new JsonObject();
            offer.addProperty("id", "offer-" + id);
            offer.addProperty("isDownloadable", false);
            offer.add("streams", streams(origin, "vod/" + id));
            offers.add(offer);
        }
        o.add("offers", offers);
        o.add("trailers", new JsonArray());
        return o;
    }

    /** A broadcast as api.model.ProgramDetail (context "Epg"). */
    public JsonObject programDetail(JsonObject program, String origin) {
        long start = startOf(program);
        long end = endOf(program);
        String id = str(program, "id") + "-" + start;
        String title = str(program, "title");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("groupId", str(program, "id"));
        o.addProperty("title", title);
        o.addProperty("subTitle", str(program, "genre"));
        o.addProperty("type", "Program");
        o.addProperty("programType", bool(program, "kids") ? "jeunesse" : str(program, "genre"));
        o.addProperty("context", "Epg");
        o.addProperty("epgChannelId", str(program, "channel"));
        o.addProperty("startDate", start);
        o.addProperty("endDate", end);
        o.addProperty("diffusionDate", start);
        o.addProperty("duration", (end - start) / 1000L);
        o.addProperty("offset", 0);
        o.addProperty("moralityLevel", num(program, "moralityLevel", 1));
        o.addProperty("definition", "HD");
        o.add("images", images(origin, str(program, "id"), title, "landscape", "portrait"));
        o.add("offers", new JsonArray());
        o.add("trailers", new JsonArray());
        return o;
    }

    /** Stream addresses (api.model.Stream: url, drm, format) on the stand-in. */
    static JsonArray streams(String origin, String path) {
        JsonArray streams = new JsonArray();
        JsonObject dash = new JsonObject();
        dash.addProperty("url", origin + "streams/" + path + "/manifest.mpd");
        dash.addProperty("drm", "WIDEVINE");
        dash.addProperty("format", "dash");
        streams.add(dash);
        return streams;
    }

    /** Store of a content: the store of its first category. */
    public String storeOf(JsonObject content) {
        JsonElement cats = content.get("categories");
        if (cats != null && cats.isJsonArray() && cats.getAsJsonArray().size() > 0) {
            JsonObject category = find("categories", cats.getAsJsonArray().get(0).getAsString());
            if (category != null) {
                return str(category, "store");
            }
        }
        return null;
    }

    /** Contents listed in a category (directly). */
    public List<JsonObject> contentsOf(String categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("contents")) {
            JsonElement cats = c.get("categories");
            if (cats != null && cats.isJsonArray()) {
                for (JsonElement cat : cats.getAsJsonArray()) {
                    if (cat.getAsString().equals(categoryId)) {
                        out.add(c);
                        break;
                    }
                }
            }
        }
        return out;
    }

    public static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static long num(JsonObject o, String name, long fallback) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsLong();
    }

    public static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** Ids of a JSON array of strings. */
    public static List<String> ids(JsonElement array) {
        List<String> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                out.add(e.getAsString());
            }
        }
        return out;
    }
}
