/*
 * Stand-in for the program's back end (not served here): the content web services (home, stores,
 * categories, recommendations, replay, EPG version) below <base>/auth/ (the program's main API,
 * EnvironmentConfig index 2) and <base>/epg/ (index 11).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers the Retrofit interfaces com.dalrera.android.tv.gaia.v2.ws (home, reco, replay, stores,
 * vod browsing, epg). The client's session token (query "token") opens the subscriber-only
 * stores and the continue-watching list (mobile/v1/watchings, 401 without it).
 */
public class ContentHandler implements Handler {

    private final Catalog catalog;
    /** The audience reports, whose positions are each profile's watchings (set by Backend). */
    ReportHandler reports;

    public ContentHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Answer answer(Request r) throws java.io.IOException {
        if (!"GET".equals(r.method)) {
            return null;
        }
        String[] s = r.segments();
        long now = System.currentTimeMillis();
        // mobile/v1/<application>/home
        if (s.length == 4 && s[0].equals("mobile") && s[1].equals("v1") && s[3].equals("home")
                && !s[2].equals("home")) {
            return Answer.json(home(r, r.intParam("watchingsCount", 8), r.intParam("highlightsCount", 3),
                    r.intParam("recosCount", 7), now));
        }
        String p = r.path;
        if (p.equals("mobile/v1/watchings")) {
            return r.hasToken() ? Answer.json(watchings(r, now)) : Answer.error(401, "INVALID_TOKEN", "No session token");
        }
        if (p.equals("mobile/v1/home/reco")) {
            return Answer.json(reco(r, r.intParam("productsCount", 10)));
        }
        if (p.startsWith("mobile/v1/home/reco/products/") && s.length == 6) {
            JsonObject reco = catalog.find("reco", s[5]);
            if (reco == null) {
                return Answer.error(404, "UNKNOWN_RECO", "Unknown category " + s[5]);
            }
            return Answer.json(page(r, vods(r, Catalog.ids(reco.get("products")))));
        }
        if (p.equals("mobile/v1/moods/vod")) {
            return Answer.json(moods());
        }
        if (p.startsWith("mobile/v1/moods/vod/") && s.length == 5) {
            List<JsonObject> contents = new ArrayList<>();
            for (JsonObject c : catalog.list("contents")) {
                if (s[4].equalsIgnoreCase(Catalog.str(c, "genre"))) {
                    contents.add(catalog.vodDetail(c, r.origin, r.hasToken()));
                }
            }
            return Answer.json(page(r, contents));
        }
        if (p.startsWith("mobile/v1/products/") && p.endsWith("/similar/vod") && s.length == 6) {
            return similar(r, s[3]);
        }
        if (p.equals("mobile/v1/replay/products/popular")) {
            return Answer.json(popularReplay(r, r.intParam("productsCount", 10), now));
        }
        if (p.equals("mobile/v1/stores")) {
            return Answer.json(stores(r));
        }
        if (p.equals("mobile/v1/stores/products/highlights")) {
            return Answer.json(storeHighlights(r, r.intParam("productsCount", 10)));
        }
        if (s.length == 5 && p.startsWith("mobile/v1/store/") && s[4].equals("categories")) {
            if (catalog.find("stores", s[3]) == null) {
                return Answer.error(404, "UNKNOWN_STORE", "Unknown store " + s[3]);
            }
            return Answer.json(categories(r, s[3], null, r.intParam("productsCount", 10)));
        }
        if (s.length == 5 && p.startsWith("mobile/v1/category/")) {
            JsonObject category = catalog.find("categories", s[3]);
            if (category == null) {
                return Answer.error(404, "UNKNOWN_CATEGORY", "Unknown category " + s[3]);
            }
            if (s[4].equals("subcategories")) {
                return Answer.json(categories(r, Catalog.str(category, "store"), s[3], r.intParam("productsCount", 10)));
            }
            if (s[4].equals("products")) {
                return Answer.json(page(r, categoryProducts(r, s[3])));
            }
        }
        if (p.equals("mobile/v1/epg/version")) {
            return Answer.json(epgVersion(r, now));
        }
        if (s.length == 4 && p.startsWith("mobile/v1/movie/")) {
            JsonObject content = catalog.find("contents", s[3]);
            if (content == null || !"Movie".equals(Catalog.str(content, "type"))) {
                return Answer.error(404, "UNKNOWN_PRODUCT", "Unknown movie " + s[3]);
            }
            // vod.Movie: the ProgramDetail with genre, year and synopsis.
            JsonObject movie = catalog.vodDetail(content, r.origin, r.hasToken());
            movie.addProperty("genre", Catalog.str(content, "genre"));
            movie.addProperty("year", Catalog.num(content, "year", 0));
            movie.addProperty("synopsis", Catalog.str(content, "synopsis"));
            movie.add("casting", content.has("casting") ? content.get("casting") : new JsonArray());
            return Answer.json(movie);
        }
        if (s.length == 2 && s[0].equals("db") && s[1].endsWith(".zip")) {
            return new Answer(200, "application/zip", EpgDb.zip(catalog, this));
        }
        return null;
    }

    /** HomeCategories: the account's watchings (signed in only), highlights, recommendations. */
    JsonObject home(Request r, int watchingsCount, int highlightsCount, int recosCount, long now) {
        JsonObject home = catalog.section("home");
        JsonObject o = new JsonObject();
        o.add("watchings", limit(r.hasToken() ? watchings(r, now) : new ArrayList<JsonObject>(), watchingsCount));
        o.add("highlights", limit(items(r, Catalog.ids(home.get("highlights")), now), highlightsCount));
        List<String> recos = new ArrayList<>();
        for (JsonObject reco : catalog.list("reco")) {
            recos.addAll(Catalog.ids(reco.get("products")));
        }
        o.add("recommendations", limit(items(r, new ArrayList<>(new LinkedHashSet<>(recos)), now), recosCount));
        return o;
    }

    /**
     * ContinueWatchingItem list: what the token's account reported watching, the latest first, each
     * at its reported position, then home.watchings at their positions (home.positions, s).
     */
    private List<JsonObject> watchings(Request r, long now) {
        JsonObject home = catalog.section("home");
        List<java.util.Map.Entry<String, long[]>> reported = reports == null ? new ArrayList<>() : reports.watched(r.query.get("token"));
        List<String> ids = new ArrayList<>();
        for (java.util.Map.Entry<String, long[]> e : reported) {
            ids.add(e.getKey());
        }
        for (String id : Catalog.ids(home.get("watchings"))) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        List<JsonObject> out = items(r, ids, now);
        for (int i = 0; i < out.size(); i++) {
            String id = Catalog.str(out.get(i), "id");
            int at = ids.indexOf(id);
            long[] report = at < reported.size() ? reported.get(at).getValue() : null;
            out.get(i).addProperty("offset", report != null ? report[0] : Catalog.num(home.getAsJsonObject("positions"), id, 0));
            out.get(i).addProperty("eventDate", report != null ? report[2] : now - (i + 1) * 3_600_000L);
        }
        return out;
    }

    /** Contents or broadcasts by id (a broadcast id names a program of the schedule). */
    private List<JsonObject> items(Request r, List<String> ids, long now) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject content = catalog.find("contents", id);
            if (content != null) {
                out.add(catalog.vodDetail(content, r.origin, r.hasToken()));
                continue;
            }
            JsonObject program = catalog.find("programs", id);
            if (program != null && Catalog.endOf(program) > now) {
                out.add(catalog.programDetail(program, r.origin));
            }
        }
        return out;
    }

    private List<JsonObject> vods(Request r, List<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject content = catalog.find("contents", id);
            if (content != null) {
                out.add(catalog.vodDetail(content, r.origin, r.hasToken()));
            }
        }
        return out;
    }

    /** List of api.model.Category, each with its first products. */
    private JsonArray reco(Request r, int productsCount) {
        JsonArray out = new JsonArray();
        for (JsonObject reco : catalog.list("reco")) {
            out.add(category(Catalog.str(reco, "id"), Catalog.str(reco, "name"), true,
                    vods(r, Catalog.ids(reco.get("products"))), productsCount));
        }
        return out;
    }

    /** RecoItem list: one mood per genre of the catalogue. */
    private JsonArray moods() {
        Set<String> genres = new LinkedHashSet<>();
        for (JsonObject c : catalog.list("contents")) {
            genres.add(Catalog.str(c, "genre"));
        }
        JsonArray out = new JsonArray();
        for (String genre : genres) {
            JsonObject item = new JsonObject();
            item.addProperty("id", genre);
            item.addProperty("title", genre);
            out.add(item);
        }
        return out;
    }

    private Answer similar(Request r, String groupId) {
        JsonObject content = catalog.find("contents", groupId);
        if (content == null) {
            return Answer.error(404, "UNKNOWN_PRODUCT", "Unknown product " + groupId);
        }
        Set<String> categories = new LinkedHashSet<>(Catalog.ids(content.get("categories")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : catalog.list("contents")) {
            if (c != content && (c.get("genre").equals(content.get("genre"))
                    || !java.util.Collections.disjoint(categories, Catalog.ids(c.get("categories"))))) {
                out.add(catalog.vodDetail(c, r.origin, r.hasToken()));
            }
        }
        return Answer.json(page(r, out));
    }

    /** Broadcasts that ended on channels with replay, latest first. */
    private JsonArray popularReplay(Request r, int count, final long now) {
        List<JsonObject> ended = new ArrayList<>();
        for (JsonObject program : catalog.list("programs")) {
            JsonObject channel = channelByEpgId(Catalog.str(program, "channel"));
            if (channel != null && Catalog.str(channel, "replayStore") != null && Catalog.endOf(program) <= now) {
                ended.add(program);
            }
        }
        ended.sort(Comparator.comparingLong((JsonObject p) -> Catalog.endOf(p)).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject program : ended) {
            JsonObject detail = catalog.programDetail(program, r.origin);
            detail.addProperty("context", "Replay");
            detail.addProperty("storeId", Catalog.str(channelByEpgId(Catalog.str(program, "channel")), "replayStore"));
            JsonObject offer = new JsonObject();
            offer.addProperty("id", "offer-" + detail.get("id").getAsString());
            offer.addProperty("isDownloadable", false);
            offer.add("streams", Catalog.streams(r.origin, "replay/" + detail.get("id").getAsString()));
            JsonArray offers = new JsonArray();
            offers.add(offer);
            detail.add("offers", offers);
            out.add(detail);
        }
        return limit(out, count);
    }

    JsonObject channelByEpgId(String epgId) {
        for (JsonObject channel : catalog.list("channels")) {
            if (Catalog.str(channel, "epgId").equals(epgId)) {
                return channel;
            }
        }
        return null;
    }

    /** StoreGroups: the stores by kind; a subscriber-only store opens with a session token. */
    private JsonObject stores(Request r) {
        JsonObject o = store(r, "stores", "Stores", true, null);
        JsonArray replay = new JsonArray();
        JsonArray vod = new JsonArray();
        JsonArray svod = new JsonArray();
        for (JsonObject s : catalog.list("stores")) {
            JsonObject store = store(r, Catalog.str(s, "id"), Catalog.str(s, "name"),
                    Catalog.bool(s, "access") || r.hasToken(), Catalog.str(s, "channelId"));
            String kind = Catalog.str(s, "kind");
            ("replay".equals(kind) ? replay : "svod".equals(kind) ? svod : vod).add(store);
        }
        o.add("replayStores", replay);
        o.add("vodStores", vod);
        o.add("svodStores", svod);
        return o;
    }

    private static JsonObject store(Request r, String id, String name, boolean access, String channelId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("access", access);
        o.add("images", Catalog.images(r.origin, id, name, "logo"));
        o.add("remote", null);
        o.addProperty("legalTerms", "");
        o.addProperty("channelId", channelId);
        JsonObject restrictions = new JsonObject();
        restrictions.addProperty("airplay", false);
        restrictions.addProperty("chromecast", false);
        restrictions.addProperty("hdmi", true);
        restrictions.addProperty("lan", false);
        o.add("restrictions", restrictions);
        return o;
    }

    /** One api.model.Category per store, holding the store's contents. */
    private JsonArray storeHighlights(Request r, int count) {
        JsonArray out = new JsonArray();
        for (JsonObject s : catalog.list("stores")) {
            List<JsonObject> products = new ArrayList<>();
            for (JsonObject c : catalog.list("contents")) {
                if (Catalog.str(s, "id").equals(catalog.storeOf(c))) {
                    products.add(catalog.vodDetail(c, r.origin, r.hasToken()));
                }
            }
            if (!products.isEmpty()) {
                out.add(category(Catalog.str(s, "id"), Catalog.str(s, "name"), true, products, count));
            }
        }
        return out;
    }

    /** Categories of a store whose parent is the given one (null: top level). */
    private JsonArray categories(Request r, String storeId, String parent, int productsCount) {
        JsonArray out = new JsonArray();
        for (JsonObject c : catalog.list("categories")) {
            String id = Catalog.str(c, "id");
            if (storeId.equals(Catalog.str(c, "store")) && java.util.Objects.equals(parent, Catalog.str(c, "parent"))) {
                out.add(category(id, Catalog.str(c, "name"), !hasChildren(id), categoryProducts(r, id), productsCount));
            }
        }
        return out;
    }

    private boolean hasChildren(String categoryId) {
        for (JsonObject c : catalog.list("categories")) {
            if (categoryId.equals(Catalog.str(c, "parent"))) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> categoryProducts(Request r, String categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : catalog.contentsOf(categoryId)) {
            out.add(catalog.vodDetail(c, r.origin, r.hasToken()));
        }
        return out;
    }

    private static JsonObject category(String id, String name, boolean leaf, List<JsonObject> products, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("isLeaf", leaf);
        o.add("products", limit(products, count));
        return o;
    }

    /** EpgVersion: the version changes each day. */
    private JsonObject epgVersion(Request r, long now) {
        String version = Catalog.str(catalog.section("epg"), "version") + "-" + (now / (24L * 3600_000L));
        JsonObject o = new JsonObject();
        o.addProperty("dbVersion", version);
        o.addProperty("url", r.origin + "epg/db/" + version + ".zip");
        o.addProperty("urlImage", r.origin + "images/");
        return o;
    }

    /** Page of a list by the query's pageIndex (from 0) and pageSize; the whole list without them. */
    private static JsonArray page(Request r, List<JsonObject> all) {
        int size = r.intParam("pageSize", all.size());
        int from = Math.max(0, r.intParam("pageIndex", 0)) * Math.max(size, 0);
        JsonArray out = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static JsonArray limit(List<JsonObject> list, int count) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            out.add(list.get(i));
        }
        return out;
    }
}
