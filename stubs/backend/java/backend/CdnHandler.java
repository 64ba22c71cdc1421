/*
 * Stand-in for the program's back end (not served here): the CDN configuration files
 * (CdnService: splash, more info, cross references, tutorials) below <base>/cdn/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Paths start with the requesting application's package name; the files are computed from the
 * catalogue's "cdn" section, the language and the size of the path.
 */
public class CdnHandler implements Handler {

    private final Catalog catalog;

    public CdnHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Answer answer(Request r) throws IOException {
        String[] s = r.segments();
        if (!"GET".equals(r.method) || s.length < 3) {
            return null;
        }
        JsonObject cdn = catalog.section("cdn");
        String packageName = s[0];
        String folder = s[1];
        if (folder.equals("splash_v2") && s.length == 3 && s[2].equals("splash.json")) {
            JsonObject o = new JsonObject();
            o.addProperty("splash_version", Catalog.num(cdn, "splashVersion", 1));
            o.add("country", cdn.get("languages"));
            o.add("size", cdn.get("sizes"));
            JsonArray orientation = new JsonArray();
            orientation.add("landscape");
            o.add("orientation", orientation);
            JsonArray image = new JsonArray();
            image.add("splash.png");
            o.add("image", image);
            return Answer.json(o);
        }
        if (folder.equals("splash_v2") && s.length == 6) {
            if (!s[2].equals(String.valueOf(Catalog.num(cdn, "splashVersion", 1))) || !known(cdn, s[3])) {
                return null;
            }
            return picture(s[4], packageName + " " + s[5]);
        }
        if (folder.equals("moreinfo_v2") && s.length == 3 && s[2].equals("more_info.json")) {
            JsonArray tv = new JsonArray();
            for (JsonObject info : moreInfo(cdn)) {
                tv.add(info);
            }
            JsonObject o = new JsonObject();
            o.add("mobile", new JsonArray());
            o.add("tv", tv);
            return Answer.json(o);
        }
        if (folder.equals("crossref") && s.length == 4 && s[3].equals("cross.json")) {
            if (!known(cdn, s[2])) {
                return null;
            }
            JsonArray out = new JsonArray();
            int order = 0;
            for (com.google.gson.JsonElement e : cdn.getAsJsonArray("applications")) {
                JsonObject app = e.getAsJsonObject();
                // The requesting application is not offered to itself.
                if (packageName.equals(Catalog.str(app, "packageName"))) {
                    continue;
                }
                JsonObject o = app.deepCopy();
                o.addProperty("order", order++);
                o.addProperty("appIconUrl", Catalog.imageUrl(r.origin, "logo", Catalog.str(app, "packageName"), Catalog.str(app, "appName")));
                out.add(o);
            }
            return Answer.json(out);
        }
        if (folder.equals("tutorial_v2") && s.length >= 5 && known(cdn, s[3])) {
            if (s.length == 5 && s[4].equals("tutorial.json")) {
                JsonObject set = new JsonObject();
                set.add("size", cdn.get("sizes"));
                JsonArray images = new JsonArray();
                for (int i = 1; i <= 3; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("order", i);
                    item.addProperty("image", "tutorial_" + i + ".png");
                    item.addProperty("type", 0);
                    images.add(item);
                }
                set.add("imageList", images);
                JsonObject o = new JsonObject();
                o.add("mobile", set);
                o.add("tablet", set);
                return Answer.json(o);
            }
            if (s.length == 6) {
                return picture(s[4], "Tutoriel " + s[2] + " " + s[5]);
            }
        }
        return null;
    }

    private static java.util.List<JsonObject> moreInfo(JsonObject cdn) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : cdn.getAsJsonArray("moreInfo")) {
            JsonObject info = e.getAsJsonObject();
            JsonObject file = new JsonObject();
            file.addProperty("file", Catalog.str(info, "file"));
            file.addProperty("language_default", cdn.getAsJsonArray("languages").get(0).getAsString());
            file.addProperty("version", "1");
            file.add("language", cdn.get("languages"));
            JsonArray files = new JsonArray();
            files.add(file);
            JsonObject o = new JsonObject();
            o.addProperty("type", Catalog.str(info, "type"));
            o.add("files", files);
            out.add(o);
        }
        return out;
    }

    private static boolean known(JsonObject cdn, String language) {
        return Catalog.ids(cdn.get("languages")).contains(language);
    }

    /** A picture of the size named "WxH" in the path. */
    private static Answer picture(String size, String label) throws IOException {
        String[] wh = size.split("x");
        try {
            int w = Math.min(1920, Integer.parseInt(wh[0]));
            int h = Math.min(1920, Integer.parseInt(wh[1]));
            return Answer.png(ImageHandler.draw(label, label, w, h));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
