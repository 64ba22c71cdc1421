/*
 * Stand-in for the program's back end (not served here): the play configuration files below
 * <base>/play/ (EnvironmentConfig index 10: PlayV3ConfApiWebService, and the alternative home of
 * GaiaV2HomeApiWebService).
 */
package backend;

import com.google.gson.JsonObject;

/**
 * Answers play_v3_conf.json (PlayConfResponse) and home_conf.json (HomeCategories).
 */
public class PlayHandler implements Handler {

    private final Catalog catalog;
    private final ContentHandler content;

    public PlayHandler(Catalog catalog, ContentHandler content) {
        this.catalog = catalog;
        this.content = content;
    }

    @Override
    public Answer answer(Request r) {
        if (!"GET".equals(r.method)) {
            return null;
        }
        switch (r.path) {
            case "play_v3_conf.json":
                return Answer.json(playConf());
            case "home_conf.json":
                // The alternative home takes no counts; it gets the default ones of the home call.
                return Answer.json(content.home(r, 8, 3, 7, System.currentTimeMillis()));
            default:
                return null;
        }
    }

    /** onDemandDiscoverRows, keeping only the stores and categories the catalogue has. */
    private JsonObject playConf() {
        JsonObject conf = catalog.section("playConf").deepCopy();
        conf.getAsJsonArray("onDemandDiscoverRows").forEach(row ->
                row.getAsJsonObject().getAsJsonArray("assets").forEach(asset ->
                        asset.getAsJsonObject().getAsJsonArray("stores").forEach(store -> {
                            JsonObject s = store.getAsJsonObject();
                            com.google.gson.JsonArray kept = new com.google.gson.JsonArray();
                            for (String id : Catalog.ids(s.get("categoryIdList"))) {
                                if (catalog.find("categories", id) != null) {
                                    kept.add(id);
                                }
                            }
                            s.add("categoryIdList", kept);
                        })));
        return conf;
    }
}
