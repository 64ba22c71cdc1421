/*
 * Stand-in for the program's back end (not served here): the live services (channel list and
 * user rights) below <base>/vod/ (EnvironmentConfig index 3, the program's "live" Retrofit).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Answers GaiaV2LiveApiWebService.getChannels and SekaiUserRightsApiWebService. A channel that is
 * not free is accessible only to a client with a session token (query "token").
 */
public class LiveHandler implements Handler {

    private final Catalog catalog;

    public LiveHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public Answer answer(Request r) {
        if (!"GET".equals(r.method)) {
            return null;
        }
        switch (r.path) {
            case "sekai-service-plan/public/v2/service-list":
                return Answer.json(channels(r));
            case "sekai-service-plan/public/users/v2/rights":
                return rights(r, false);
            case "sekai-service-plan/public/users/v4/rights":
                return rights(r, true);
            default:
                return null;
        }
    }

    /** List of LiveContent, in channel number order of the catalogue. */
    private JsonArray channels(Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : catalog.list("channels")) {
            String id = Catalog.str(c, "id");
            String name = Catalog.str(c, "name");
            // A channel sold by an offer is for its subscribers, and the billing stand-in (OttHandler) makes none.
            boolean access = (Catalog.bool(c, "free") || r.hasToken()) && Catalog.str(c, "offer") == null;
            JsonObject o = new JsonObject();
            o.addProperty("epgId", Catalog.str(c, "epgId"));
            o.addProperty("uniqueTvServiceId", id);
            o.addProperty("serviceId", Catalog.str(c, "code"));
            o.addProperty("name", name);
            o.addProperty("description", Catalog.str(c, "description"));
            o.add("images", Catalog.images(r.origin, id, name, "color", "logo", "white"));
            o.add("categories", c.get("categories"));
            o.addProperty("replayCatalogId", Catalog.str(c, "replayStore"));
            o.addProperty("zappingId", Catalog.num(c, "number", -1));
            o.add("streams", access ? Catalog.streams(r.origin, "live/" + id) : new JsonArray());
            o.addProperty("access", access);
            JsonObject restrictions = new JsonObject();
            restrictions.addProperty("airplay", false);
            restrictions.addProperty("chromecast", false);
            restrictions.addProperty("hdmi", true);
            restrictions.addProperty("lan", false);
            o.add("restrictions", restrictions);
            o.addProperty("activationUrl", access ? null : r.origin + "account/activation?channel=" + id);
            o.addProperty("isLimited", !Catalog.bool(c, "free"));
            o.addProperty("startOver", access && Catalog.bool(c, "startOver"));
            // A channel sold by an offer stays in the line-up, locked, so that it can be sold.
            o.addProperty("streamAvailable", access || Catalog.str(c, "offer") != null);
            o.addProperty("npvr", access && Catalog.bool(c, "npvr"));
            o.addProperty("npvrId", Catalog.bool(c, "npvr") ? "npvr-" + id : null);
            out.add(o);
        }
        return out;
    }

    /** Rights of the signed-in user; without a session token the answer is 401. */
    private Answer rights(Request r, boolean v4) {
        if (!r.hasToken()) {
            return Answer.error(401, "NOT_AUTHENTICATED", "A session token is required");
        }
        JsonObject o = new JsonObject();
        if (v4) {
            JsonObject sport = new JsonObject();
            sport.add("url", null);
            sport.addProperty("offer", "NONE");
            sport.addProperty("status", "INACTIVE");
            o.add("rmcsport", sport);
            String mccmnc = r.header("Mobile-MCCMNC");
            o.addProperty("geolocation", mccmnc == null || mccmnc.isEmpty() || mccmnc.startsWith("208") ? "FR" : "OTHER");
        } else {
            o.addProperty("rmcsport", "NONE");
        }
        o.addProperty("startover", true);
        o.addProperty("npvr", true);
        o.addProperty("status", "ACTIVE");
        return Answer.json(o);
    }
}
