/*
 * Stand-in for the program's back end (not served here): the search web services below
 * <base>/auth/mobile/v1/search/ (the program's main API, GaiaV2SearchApiWebService).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Answers search (SearchResult: epg, replay, vod, svod lists of ProgramDetail), autocomplete (the
 * matching titles) and search in context (vod, replay or epg, one page). A content, a programme or
 * a channel matches when its title or name holds the query, case and accents aside; a channel that
 * matches gives its programmes.
 */
public class SearchHandler implements Handler {

    private final Catalog catalog;

    public SearchHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Answer answer(Request r) {
        String[] s = r.segments();
        if (!"GET".equals(r.method) || s.length == 0 || s.length > 2) {
            return null;
        }
        long now = System.currentTimeMillis();
        String query = s[s.length - 1];
        if (s.length == 1) {
            int count = r.intParam("productsCount", 10);
            JsonObject o = new JsonObject();
            o.add("epg", limit(section("epg", query, r, now), count));
            o.add("replay", limit(section("replay", query, r, now), count));
            o.add("vod", limit(section("vod", query, r, now), count));
            o.add("svod", limit(section("svod", query, r, now), count));
            return Answer.json(o);
        }
        if (s[0].equals("autocomplete")) {
            Set<String> titles = new LinkedHashSet<>();
            for (String list : new String[]{"contents", "programs", "channels"}) {
                for (JsonObject o : catalog.list(list)) {
                    String title = Catalog.str(o, list.equals("channels") ? "name" : "title");
                    if (matches(title, query)) {
                        titles.add(title);
                    }
                }
            }
            List<String> out = new ArrayList<>(titles);
            return Answer.json(out.subList(0, Math.min(out.size(), Math.max(0, r.intParam("resultCount", 10)))));
        }
        List<JsonObject> all = section(s[0], query, r, now);
        if (s[0].equals("vod")) {
            all.addAll(section("svod", query, r, now));
        } else if (!s[0].equals("replay") && !s[0].equals("epg")) {
            return Answer.error(404, "UNKNOWN_CONTEXT", "Unknown search context " + s[0]);
        }
        int size = r.intParam("pageSize", all.size());
        int from = Math.max(0, r.intParam("pageIndex", 0)) * Math.max(size, 0);
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            page.add(all.get(i));
        }
        return Answer.json(page);
    }

    /** Matches of one kind: "vod" and "svod" by the kind of the content's store, "epg" on air or to come, "replay" ended on a replay channel. */
    private List<JsonObject> section(String kind, String query, Request r, long now) {
        List<JsonObject> out = new ArrayList<>();
        if (kind.equals("vod") || kind.equals("svod")) {
            for (JsonObject c : catalog.list("contents")) {
                JsonObject store = catalog.find("stores", catalog.storeOf(c));
                String storeKind = store == null ? "vod" : Catalog.str(store, "kind");
                if (kind.equals(storeKind) && matches(Catalog.str(c, "title"), query)) {
                    out.add(catalog.vodDetail(c, r.origin, r.hasToken()));
                }
            }
            return out;
        }
        for (JsonObject program : catalog.list("programs")) {
            JsonObject channel = null;
            for (JsonObject c : catalog.list("channels")) {
                if (Catalog.str(c, "epgId").equals(Catalog.str(program, "channel"))) {
                    channel = c;
                }
            }
            if (!matches(Catalog.str(program, "title"), query)
                    && (channel == null || !matches(Catalog.str(channel, "name"), query))) {
                continue;
            }
            boolean ended = Catalog.endOf(program) <= now;
            if (kind.equals("epg") && !ended) {
                out.add(catalog.programDetail(program, r.origin));
            } else if (kind.equals("replay") && ended && channel != null && Catalog.str(channel, "replayStore") != null) {
                JsonObject detail = catalog.programDetail(program, r.origin);
                detail.addProperty("context", "Replay");
                detail.addProperty("storeId", Catalog.str(channel, "replayStore"));
                JsonObject offer = new JsonObject();
                offer.addProperty("id", "offer-" + detail.get("id").getAsString());
                offer.addProperty("isDownloadable", false);
                offer.add("streams", Catalog.streams(r.origin, "replay/" + detail.get("id").getAsString()));
                JsonArray offers = new JsonArray();
                offers.add(offer);
                detail.add("offers", offers);
                out.add(detail);
            }
        }
        return out;
    }

    static boolean matches(String title, String query) {
        return title != null && !query.isEmpty() && plain(title).contains(plain(query));
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static JsonArray limit(List<JsonObject> list, int count) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            out.add(list.get(i));
        }
        return out;
    }
}
