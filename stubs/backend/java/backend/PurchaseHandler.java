/*
 * Stand-in for the program's back end (not served here): the VOD purchase call of the content
 * server (<base>/auth/mobile/v1/product/purchase, GaiaV2VoDBrowsingApiWebService.purchase), which
 * gives the entitlement that the playback of a title needs.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * POST purchase {offerId, device...} with the session token (query "token"): the title of the
 * offer ("offer-<content id>") is entitled when the token's account has a subscription
 * (rights.json) that includes one of the title's categories; anything else is refused, unpaid
 * (403 NOT_ENTITLED). An unknown or expired token answers 401, an unknown offer 404.
 */
public class PurchaseHandler implements Handler {

    private final Catalog catalog;
    private final AccountHandler accounts;
    private final JsonObject subscriptions;

    public PurchaseHandler(Catalog catalog, AccountHandler accounts) {
        this.catalog = catalog;
        this.accounts = accounts;
        JsonObject rights = load();
        this.subscriptions = rights.has("subscriptions") ? rights.getAsJsonObject("subscriptions") : new JsonObject();
    }

    /** rights.json from the class path, else from stubs/backend/data; none gives no subscriptions. */
    private static JsonObject load() {
        try {
            InputStream in = PurchaseHandler.class.getClassLoader() == null ? null
                    : PurchaseHandler.class.getClassLoader().getResourceAsStream("rights.json");
            if (in == null) {
                in = Files.newInputStream(new File("stubs/backend/data/rights.json").toPath());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (java.io.IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    @Override
    public Answer answer(Request r) {
        if (!"POST".equals(r.method) || !r.path.equals("purchase")) {
            return null;
        }
        String login = accounts.login(r.query.get("token"));
        if (login == null) {
            return Answer.error(401, "INVALID_TOKEN", "Unknown or expired token");
        }
        String offerId;
        try {
            offerId = Catalog.str(new JsonParser().parse(r.body).getAsJsonObject(), "offerId");
        } catch (RuntimeException e) {
            return Answer.error(400, "BAD_REQUEST", "A JSON object is expected");
        }
        JsonObject content = offerId != null && offerId.startsWith("offer-") ? catalog.find("contents", offerId.substring(6)) : null;
        if (content == null) {
            return Answer.error(404, "UNKNOWN_OFFER", "Unknown offer " + offerId);
        }
        if (!includes(login, content)) {
            return Answer.error(403, "NOT_ENTITLED", "Not included in the subscription: " + Catalog.str(content, "title"));
        }
        JsonObject entitlement = new JsonObject();
        entitlement.addProperty("entitlementId", "ent-" + Integer.toHexString(login.hashCode()) + "-" + Catalog.str(content, "id"));
        return Answer.json(entitlement);
    }

    private boolean includes(String login, JsonObject content) {
        java.util.List<String> included = Catalog.ids(subscriptions.get(login));
        for (String category : Catalog.ids(content.get("categories"))) {
            if (included.contains(category)) {
                return true;
            }
        }
        return false;
    }
}
