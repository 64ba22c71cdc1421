/*
 * Stand-in for the program's back end (not served here): the on-demand web services below
 * <base>/auth/ that the content handler does not answer (GaiaV2VoDBrowsingApiWebService series and
 * season, the categories of the replay stores, a store taken as a category,
 * GaiaV2FavoriteApiWebService), and the details of a movie (synopsis, casting). Its data are
 * catalog.json and stubs/backend/data/vod.json.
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Served below the paths of {@link #PATHS}; what it does not answer goes on to the content handler.
 * A replay store's categories are its channels (the channels whose replayStore it is), each
 * listing the programs of the schedule that ended, latest first, then its own ones. Favourites are kept per session
 * token, starting from the data's list.
 */
public class VodHandler implements Handler {

    /** Paths below <base>/auth/ that this handler sees first. */
    public static final String[] PATHS = {"mobile/v1/movie/", "mobile/v1/series/", "mobile/v1/season/",
            "mobile/v1/store/", "mobile/v1/category/", "mobile/v1/account/"};

    private static final String CHANNEL_CATEGORY = "replay-";

    private final Catalog catalog;
    private final ContentHandler content;
    private final JsonObject data;
    private final Map<String, Set<String>> favorites = new HashMap<>();

    public VodHandler(Catalog catalog, ContentHandler content) {
        this.catalog = catalog;
        this.content = content;
        this.data = load();
    }

    /** Reads vod.json from the class path, else from stubs/backend/data. */
    static JsonObject load() {
        try {
            InputStream in = VodHandler.class.getClassLoader() == null ? null
                    : VodHandler.class.getClassLoader().getResourceAsStream("vod.json");
            if (in == null) {
                in = Files.newInputStream(new File("stubs/backend/data/vod.json").toPath());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            return new JsonObject();
        }
    }

    /** The handler for requests below one of {@link #PATHS}: it sees their paths below <base>/auth/. */
    public Handler below(String path) {
        return r -> answer(new Request(r, path + r.path));
    }

    @Override
    public Answer answer(Request r) throws IOException {
        String[] s = r.segments();
        long now = System.currentTimeMillis();
        if (s.length >= 4 && s[2].equals("account")) {
            return favorites(r, s);
        }
        if (!"GET".equals(r.method) || s.length < 4) {
            return content.answer(r);
        }
        String id = s[3];
        switch (s[2]) {
            case "movie":
                return movie(r, id, now);
            case "series":
                JsonObject series = catalog.find("contents", id);
                return series == null || !"Series".equals(Catalog.str(series, "type"))
                        ? Answer.error(404, "UNKNOWN_PRODUCT", "Unknown series " + id) : Answer.json(series(r, series));
            case "season":
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)-s(\\d{1,4})").matcher(id);
                JsonObject of = m.matches() ? catalog.find("contents", m.group(1)) : null;
                int number = m.matches() ? Integer.parseInt(m.group(2)) : 0;
                return of == null || number < 1 || number > Catalog.num(of, "seasons", 1)
                        ? Answer.error(404, "UNKNOWN_PRODUCT", "Unknown season " + id) : Answer.json(season(r, of, number));
            case "store":
                JsonObject store = catalog.find("stores", id);
                if (s.length == 5 && s[4].equals("categories") && store != null && "replay".equals(Catalog.str(store, "kind"))) {
                    // One per channel, then its own categories.
                    JsonArray categories = new JsonArray();
                    for (JsonObject channel : channelsOf(id)) {
                        JsonObject category = new JsonObject();
                        category.addProperty("id", CHANNEL_CATEGORY + Catalog.str(channel, "id"));
                        category.addProperty("name", Catalog.str(channel, "name"));
                        category.addProperty("isLeaf", true);
                        category.add("products", limit(replays(r, channel, now), r.intParam("productsCount", 10)));
                        categories.add(category);
                    }
                    categories.addAll(new JsonParser().parse(new String(content.answer(r).body, StandardCharsets.UTF_8)).getAsJsonArray());
                    return Answer.json(categories);
                }
                return content.answer(r);
            case "category":
                if (s.length != 5) {
                    return content.answer(r);
                }
                if (id.startsWith(CHANNEL_CATEGORY) && s[4].equals("products")) {
                    JsonObject channel = catalog.find("channels", id.substring(CHANNEL_CATEGORY.length()));
                    return channel == null ? Answer.error(404, "UNKNOWN_CATEGORY", "Unknown category " + id)
                            : Answer.json(replays(r, channel, now));
                }
                if (catalog.find("stores", id) != null && s[4].equals("subcategories")) {
                    // A store taken as a category: its categories are its top level ones.
                    return content.answer(new Request(r, "mobile/v1/store/" + id + "/categories"));
                }
                if (catalog.find("stores", id) != null && s[4].equals("products")) {
                    // A store taken as a category: its products are its contents, or its channels' replays.
                    List<JsonObject> products = new ArrayList<>();
                    for (JsonObject channel : channelsOf(id)) {
                        products.addAll(replays(r, channel, now));
                    }
                    for (JsonObject c : catalog.list("contents")) {
                        if (id.equals(catalog.storeOf(c))) {
                            products.add(catalog.vodDetail(c, r.origin, r.hasToken()));
                        }
                    }
                    return Answer.json(products);
                }
                return content.answer(r);
            default:
                return content.answer(r);
        }
    }

    /** vod.Movie: the content handler's answer with synopsis and casting, or a program of a replay store. */
    private Answer movie(Request r, String id, long now) throws IOException {
        JsonObject replay = replay(r, id, now);
        if (replay != null) {
            return Answer.json(replay);
        }
        Answer answer = content.answer(r);
        if (answer == null || answer.status != 200) {
            return answer;
        }
        JsonObject movie = new JsonParser().parse(new String(answer.body, StandardCharsets.UTF_8)).getAsJsonObject();
        describe(movie, id);
        return Answer.json(movie);
    }

    /** Synopsis and casting (vod.Cast: id, role, fullName) of the data's details of the content. */
    private void describe(JsonObject o, String contentId) {
        JsonObject details = data.has("details") && data.getAsJsonObject("details").has(contentId)
                ? data.getAsJsonObject("details").getAsJsonObject(contentId) : new JsonObject();
        o.addProperty("synopsis", Catalog.str(details, "synopsis"));
        JsonArray casting = new JsonArray();
        int n = 0;
        for (JsonElement e : details.has("cast") ? details.getAsJsonArray("cast") : new JsonArray()) {
            JsonObject cast = e.getAsJsonObject().deepCopy();
            cast.addProperty("id", contentId + "-cast" + (++n));
            casting.add(cast);
        }
        o.add("casting", casting);
    }

    /** vod.Series: the content with its seasons, each with its episodes. */
    private JsonObject series(Request r, JsonObject content) {
        JsonObject o = detail(r, content);
        JsonArray seasons = new JsonArray();
        for (int n = 1; n <= Catalog.num(content, "seasons", 1); n++) {
            seasons.add(season(r, content, n));
        }
        o.add("seasons", seasons);
        return o;
    }

    /** vod.Season number n of a series: its episodes (vod.Movie, type Episode) with the data's titles. */
    private JsonObject season(Request r, JsonObject series, int n) {
        String seriesId = Catalog.str(series, "id");
        JsonObject o = detail(r, series);
        o.addProperty("id", seriesId + "-s" + n);
        o.addProperty("title", Catalog.str(series, "title") + " - Saison " + n);
        o.addProperty("type", "Season");
        o.addProperty("number", n);
        o.addProperty("seasonId", seriesId + "-s" + n);
        JsonArray titles = data.has("episodes") && data.getAsJsonObject("episodes").has(seriesId)
                && data.getAsJsonObject("episodes").getAsJsonArray(seriesId).size() >= n
                ? data.getAsJsonObject("episodes").getAsJsonArray(seriesId).get(n - 1).getAsJsonArray() : new JsonArray();
        JsonArray episodes = new JsonArray();
        for (int k = 1; k <= titles.size(); k++) {
            JsonObject episode = catalog.vodDetail(series, r.origin, r.hasToken());
            String id = seriesId + "-s" + n + "e" + k;
            episode.addProperty("id", id);
            episode.addProperty("groupId", id);
            episode.addProperty("title", titles.get(k - 1).getAsString());
            episode.addProperty("type", "Episode");
            episode.addProperty("number", k);
            episode.addProperty("seasonId", seriesId + "-s" + n);
            episode.add("offers", retarget(episode.getAsJsonArray("offers"), Catalog.str(series, "id"), id));
            episodes.add(episode);
        }
        o.add("episodes", episodes);
        return o;
    }

    /** The episode "<series>-s<n>e<k>" as season n of the series makes it, or null if it has none such. */
    JsonObject episode(Request r, String id) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)-s(\\d{1,4})e(\\d{1,4})").matcher(id);
        JsonObject series = m.matches() ? catalog.find("contents", m.group(1)) : null;
        int n = series != null && "Series".equals(Catalog.str(series, "type")) ? Integer.parseInt(m.group(2)) : 0;
        if (n < 1 || n > Catalog.num(series, "seasons", 1)) {
            return null;
        }
        JsonArray episodes = season(r, series, n).getAsJsonArray("episodes");
        int k = Integer.parseInt(m.group(3));
        return k >= 1 && k <= episodes.size() ? episodes.get(k - 1).getAsJsonObject() : null;
    }

    /** The content as a ProgramDetail with genre, year, synopsis and casting. */
    private JsonObject detail(Request r, JsonObject content) {
        JsonObject o = catalog.vodDetail(content, r.origin, r.hasToken());
        o.addProperty("genre", Catalog.str(content, "genre"));
        o.addProperty("year", Catalog.num(content, "year", 0));
        describe(o, Catalog.str(content, "id"));
        return o;
    }

    /** The series' offers for one of its episodes: the same offer, whose streams name the episode. */
    private static JsonArray retarget(JsonArray offers, String from, String to) {
        JsonArray out = new JsonArray();
        for (JsonElement e : offers) {
            JsonObject offer = e.getAsJsonObject().deepCopy();
            offer.add("streams", new JsonParser().parse(offer.get("streams").toString().replace("/vod/" + from + "/", "/vod/" + to + "/")));
            out.add(offer);
        }
        return out;
    }

    /** Channels whose replay store is the given one, by number. */
    private List<JsonObject> channelsOf(String storeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject channel : catalog.list("channels")) {
            if (storeId.equals(Catalog.str(channel, "replayStore"))) {
                out.add(channel);
            }
        }
        out.sort(Comparator.comparingLong(c -> Catalog.num(c, "number", 0)));
        return out;
    }

    /** Programs of the channel that ended, latest first, as replays (context Replay) with a stream. */
    private List<JsonObject> replays(Request r, JsonObject channel, long now) {
        List<JsonObject> ended = new ArrayList<>();
        for (JsonObject program : catalog.list("programs")) {
            if (Catalog.str(channel, "epgId").equals(Catalog.str(program, "channel")) && Catalog.endOf(program) <= now) {
                ended.add(program);
            }
        }
        ended.sort(Comparator.comparingLong((JsonObject p) -> Catalog.endOf(p)).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject program : ended) {
            out.add(replayDetail(r, channel, program));
        }
        return out;
    }

    private JsonObject replayDetail(Request r, JsonObject channel, JsonObject program) {
        JsonObject o = catalog.programDetail(program, r.origin);
        o.addProperty("type", "Movie");
        o.addProperty("context", "Replay");
        o.addProperty("storeId", Catalog.str(channel, "replayStore"));
        o.addProperty("genre", Catalog.str(program, "genre"));
        JsonObject offer = new JsonObject();
        offer.addProperty("id", "offer-" + o.get("id").getAsString());
        offer.addProperty("isDownloadable", false);
        offer.add("streams", Catalog.streams(r.origin, "replay/" + o.get("id").getAsString()));
        JsonArray offers = new JsonArray();
        offers.add(offer);
        o.add("offers", offers);
        return o;
    }

    /** The replay of a program by its id ("program-start"), if its channel has a replay store and it ended. */
    private JsonObject replay(Request r, String id, long now) {
        int dash = id.lastIndexOf('-');
        JsonObject program = dash < 0 ? null : catalog.find("programs", id.substring(0, dash));
        if (program == null) {
            return null;
        }
        for (JsonObject channel : catalog.list("channels")) {
            if (Catalog.str(channel, "epgId").equals(Catalog.str(program, "channel")) && Catalog.str(channel, "replayStore") != null
                    && Catalog.endOf(program) <= now) {
                JsonObject o = replayDetail(r, channel, program);
                o.addProperty("id", id);
                o.addProperty("synopsis", Catalog.str(program, "title") + " (" + Catalog.str(program, "genre") + ")");
                o.add("casting", new JsonArray());
                return o;
            }
        }
        return null;
    }

    /**
     * GET account/favorites/{type}: the session's favourite products; POST account/favorite/vod
     * (FavoriteItem: groupId) adds one, DELETE account/favorite/vod/{groupId} removes it. 401
     * without a session token.
     */
    private Answer favorites(Request r, String[] s) {
        if (!r.hasToken()) {
            return Answer.error(401, "INVALID_TOKEN", "No session token");
        }
        Set<String> ids;
        synchronized (favorites) {
            ids = favorites.computeIfAbsent(r.query.get("token"), t -> new LinkedHashSet<>(Catalog.ids(data.get("favorites"))));
        }
        synchronized (ids) {
            if ("GET".equals(r.method) && s.length == 5 && s[3].equals("favorites")) {
                JsonArray out = new JsonArray();
                for (String id : ids) {
                    JsonObject c = catalog.find("contents", id);
                    if (c != null) {
                        out.add(catalog.vodDetail(c, r.origin, true));
                    }
                }
                return Answer.json(out);
            }
            if ("POST".equals(r.method) && s.length == 5 && s[3].equals("favorite")) {
                String groupId = Catalog.str(new JsonParser().parse(r.body).getAsJsonObject(), "groupId");
                if (groupId == null || catalog.find("contents", groupId) == null) {
                    return Answer.error(400, "UNKNOWN_PRODUCT", "Unknown product " + groupId);
                }
                ids.add(groupId);
                return new Answer(204, "application/json", new byte[0]);
            }
            if ("DELETE".equals(r.method) && s.length == 6 && s[3].equals("favorite")) {
                return ids.remove(s[5]) ? new Answer(204, "application/json", new byte[0])
                        : Answer.error(404, "UNKNOWN_FAVORITE", "Not a favourite: " + s[5]);
            }
        }
        return null;
    }

    private static JsonArray limit(List<JsonObject> list, int count) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            out.add(list.get(i));
        }
        return out;
    }
}
