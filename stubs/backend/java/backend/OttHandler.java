/*
 * Stand-in for the program's back end (not served here): the purchase servers of OttApiClient,
 * below <base>/ott/ (OTT accounts, carts, subscriptions, vouchers), <base>/cms/ (offers),
 * <base>/slimpay/ (card payment) and <base>/selfcare/ (login check), answering from its own data
 * file stubs/backend/data/ott.json and from the accounts of accounts.json. The billing side answers
 * unpaid: it approves no card and makes no subscription.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Paths: cms/offers; ott/voucher-eligibilities, ott/device-vouchers/{campaign}, ott/vouchers/{code},
 * ott/accounts (creation), ott/accounts/{login}, its carts, subscriptions/prepare and subscriptions,
 * ott/subscribe-links; slimpay/user-approvals?token=; selfcare/verifierLogin.json. Errors of the OTT
 * server come as requestError.serviceException {messageId, text}.
 */
public class OttHandler implements Handler {

    private final JsonObject data;
    private final JsonObject accounts;
    /** Payment tokens that prepare gave, with their login. */
    private final Map<String, String> approvals = new HashMap<>();
    /** OTT accounts made here: e-mail to idOTT. */
    private final Map<String, String> created = new HashMap<>();

    public OttHandler() {
        this(load("ott.json"), AccountHandler.load());
    }

    public OttHandler(JsonObject data, JsonObject accounts) {
        this.data = data;
        this.accounts = accounts;
    }

    /** The class path resource of that name, else the file of stubs/backend/data; none gives no data. */
    static JsonObject load(String name) {
        try {
            InputStream in = OttHandler.class.getClassLoader() != null
                    ? OttHandler.class.getClassLoader().getResourceAsStream(name) : null;
            if (in == null) {
                in = Files.newInputStream(new File("stubs/backend/data/" + name).toPath());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The OTT server. */
    @Override
    public synchronized Answer answer(Request r) {
        String[] s = r.segments();
        JsonObject body = "POST".equals(r.method) ? parse(r.body) : null;
        if ("POST".equals(r.method) && s.length == 1 && s[0].equals("voucher-eligibilities")) {
            JsonObject o = new JsonObject();
            o.add("voucherEligibility", null);
            for (String campaign : r.param("campaigns", "").split(",")) {
                JsonObject entry = campaign(campaign);
                if (entry != null) {
                    o.add("voucherEligibility", entry);
                    break;
                }
            }
            return Answer.json(o);
        }
        if ("POST".equals(r.method) && s.length == 2 && s[0].equals("device-vouchers")) {
            JsonObject entry = campaign(s[1]);
            return entry != null ? Answer.json(entry) : error(404, "4044", "No voucher campaign " + s[1] + " for this device");
        }
        if ("GET".equals(r.method) && s.length == 2 && s[0].equals("vouchers")) {
            JsonObject voucher = find("vouchers", "voucherCode", s[1]);
            return voucher != null ? Answer.json(voucher) : error(404, "4043", "Unknown voucher code " + s[1]);
        }
        if ("POST".equals(r.method) && s.length == 1 && s[0].equals("subscribe-links")) {
            JsonObject offer = body.has("dataCMS") && body.get("dataCMS").isJsonObject() ? body.getAsJsonObject("dataCMS") : new JsonObject();
            JsonObject product = product(Catalog.str(offer, "serviceId"), Catalog.str(offer, "productId"));
            if (product == null || (Catalog.str(body, "email") == null && Catalog.str(body, "msisdn") == null)) {
                return error(400, "4000", "A known product and an e-mail or a mobile number are needed");
            }
            JsonObject o = new JsonObject();
            o.addProperty("subscribe_link", r.origin + "ott/subscribe?product=" + Catalog.str(product, "productId"));
            return Answer.json(o);
        }
        if (s.length == 0 || !s[0].equals("accounts")) {
            return null;
        }
        if (s.length == 1 && "POST".equals(r.method)) {
            JsonObject person = body.has("person") && body.get("person").isJsonObject() ? body.getAsJsonObject("person") : new JsonObject();
            String email = Catalog.str(person, "email");
            if (email == null || email.isEmpty()) {
                return error(400, "4000", "An e-mail address is needed");
            }
            if (account(email) != null) {
                return error(409, "4090", "An account already exists for " + email);
            }
            created.put(email.toLowerCase(Locale.ROOT), "ott-" + (2001 + created.size()));
            JsonObject o = new JsonObject();
            o.addProperty("idOTT", created.get(email.toLowerCase(Locale.ROOT)));
            return Answer.json(201, o);
        }
        JsonObject account = s.length > 1 ? account(s[1]) : null;
        if (account == null) {
            return error(404, "4040", "Unknown account");
        }
        String login = Catalog.str(account, "login");
        if (s.length == 2 && "GET".equals(r.method)) {
            JsonObject o = new JsonObject();
            o.addProperty("idOTT", Catalog.str(account, "idOTT"));
            JsonObject person = new JsonObject();
            person.addProperty("firstname", Catalog.str(account, "firstname"));
            person.addProperty("lastname", Catalog.str(account, "lastname"));
            person.addProperty("email", Catalog.str(account, "email"));
            person.addProperty("msisdn", Catalog.str(account, "msisdn"));
            o.add("person", person);
            // The card registered for the account, if any: payment cards of the data.
            JsonObject cards = data.has("cards") ? data.getAsJsonObject("cards") : new JsonObject();
            JsonObject billing = new JsonObject();
            billing.add("card", cards.get(login));
            o.add("billing", billing);
            return Answer.json(o);
        }
        if (s.length == 3 && s[2].equals("carts") && "POST".equals(r.method)) {
            return cart(body);
        }
        if (s.length >= 3 && s[2].equals("subscriptions") && "POST".equals(r.method)) {
            JsonObject product = product(Catalog.str(body, "serviceId"), Catalog.str(body, "productId"));
            if (product == null) {
                return error(404, "4042", "Unknown product");
            }
            if (s.length == 3) {
                // No card of the account is approved: the subscription waits for its payment.
                return error(403, "4030", "The payment of " + Catalog.str(product, "name") + " is not approved");
            }
            if (s.length == 4 && s[3].equals("prepare")) {
                String token = UUID.randomUUID().toString();
                approvals.put(token, login);
                JsonObject confirmation = new JsonObject();
                confirmation.addProperty("userApprovalsUrl", r.origin + "slimpay/user-approvals?token=" + token);
                JsonObject subscription = new JsonObject();
                subscription.addProperty("subscriptionId", "prepared-" + token);
                subscription.add("clientConfirmation", confirmation);
                JsonObject o = new JsonObject();
                o.add("subscription", subscription);
                return Answer.json(o);
            }
        }
        return null;
    }

    /** The offers server: the products of the data, each with its picture. */
    public Answer cms(Request r) {
        if (!"GET".equals(r.method) || !r.path.equals("offers")) {
            return null;
        }
        JsonArray offers = new JsonArray();
        for (JsonElement e : list("products")) {
            JsonObject product = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("catalogId", Catalog.str(product, "catalogId"));
            o.addProperty("serviceId", Catalog.str(product, "serviceId"));
            o.addProperty("productId", Catalog.str(product, "productId"));
            o.addProperty("imageUrl", Catalog.imageUrl(r.origin, "offer", Catalog.str(product, "productId"), Catalog.str(product, "name")));
            o.addProperty("iconUrl", Catalog.imageUrl(r.origin, "logo", Catalog.str(product, "serviceId"), Catalog.str(product, "name")));
            o.addProperty("type", "OTT");
            offers.add(o);
        }
        JsonObject payload = new JsonObject();
        payload.add("offers", offers);
        JsonObject o = new JsonObject();
        o.add("data", payload);
        return Answer.json(o);
    }

    /** The card payment server: it approves no card. */
    public synchronized Answer slimpay(Request r) {
        if (!"POST".equals(r.method) || !r.path.equals("user-approvals")) {
            return null;
        }
        boolean known = approvals.containsKey(r.param("token", ""));
        JsonObject o = new JsonObject();
        o.addProperty("status", known ? 402 : 404);
        o.addProperty("error", known ? "CARD_NOT_APPROVED" : "UNKNOWN_TOKEN");
        o.addProperty("message", known ? "The card is not approved" : "No payment waits for this token");
        o.addProperty("path", "/user-approvals");
        return Answer.json(known ? 402 : 404, o);
    }

    /** The selfcare login check: the state of the login's account, 500 for an unknown login. */
    public Answer selfcare(Request r) {
        if (!"POST".equals(r.method) || !r.path.equals("verifierLogin.json")) {
            return null;
        }
        String login = Catalog.str(parse(r.body), "login");
        JsonObject account = login == null ? null : account(login);
        JsonObject content = new JsonObject();
        content.addProperty("codeRetour", account == null ? 1 : "ACTIF".equals(Catalog.str(account, "state")) ? 0 : 2);
        content.addProperty("etat", account == null ? null : Catalog.str(account, "state"));
        JsonObject o = new JsonObject();
        o.add("ReponseGestionSecuriteVerifierLogin", content);
        return Answer.json(account == null ? 500 : 200, o);
    }

    /** The basket of the one product asked for, with the promo code asked for (none is valid). */
    private Answer cart(JsonObject body) {
        JsonArray items = body.has("cart") && body.get("cart").isJsonArray() ? body.getAsJsonArray("cart") : new JsonArray();
        JsonObject asked = items.size() > 0 ? items.get(0).getAsJsonObject() : new JsonObject();
        JsonObject product = product(Catalog.str(asked, "serviceId"), Catalog.str(asked, "productId"));
        if (product == null) {
            return error(404, "4042", "Unknown product");
        }
        JsonElement promos = body.get("promoCode");
        if (promos != null && promos.isJsonArray()) {
            for (JsonElement promo : promos.getAsJsonArray()) {
                if (find("promoCodes", "code", promo.getAsString()) == null) {
                    return error(404, "4043", "Unknown promo code " + promo.getAsString());
                }
            }
        }
        String price = String.format(Locale.FRANCE, "%.2f €", product.get("price").getAsDouble());
        boolean yearly = "YEARLY".equals(Catalog.str(product, "frequency"));
        JsonObject summary = new JsonObject();
        summary.addProperty("catalogId", Catalog.str(product, "catalogId"));
        summary.addProperty("serviceId", Catalog.str(product, "serviceId"));
        summary.addProperty("serviceName", Catalog.str(product, "name"));
        summary.addProperty("productId", Catalog.str(product, "productId"));
        summary.addProperty("productName", Catalog.str(product, "name"));
        summary.addProperty("productDescription", Catalog.str(product, "description"));
        summary.addProperty("initialAmount", price);
        summary.addProperty("freq", Catalog.str(product, "frequency"));
        summary.addProperty("finalAmount", price);
        JsonObject item = new JsonObject();
        item.add("summary", summary);
        JsonArray cartItems = new JsonArray();
        cartItems.add(item);
        Calendar next = Calendar.getInstance();
        next.add(yearly ? Calendar.YEAR : Calendar.MONTH, 1);
        JsonObject total = new JsonObject();
        total.addProperty("todayPayment", price);
        total.addProperty(yearly ? "nextPaymentYearly" : "nextPaymentMonthly",
                "Next payment on " + new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(next.getTime()));
        total.addProperty(yearly ? "nextPaymentYearlyAmount" : "nextPaymentMonthlyAmount", price);
        JsonObject cart = new JsonObject();
        cart.add("cartItems", cartItems);
        cart.add("total", total);
        JsonObject o = new JsonObject();
        o.add("cart", cart);
        return Answer.json(o);
    }

    /** The account of that login or e-mail in accounts.json, or one made here, as login, names, contact and idOTT. */
    private JsonObject account(String login) {
        JsonElement list = accounts.get("accounts");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                if (login.equalsIgnoreCase(Catalog.str(a, "login")) || login.equalsIgnoreCase(Catalog.str(a, "email"))) {
                    JsonObject profile = a.has("profile") ? a.getAsJsonObject("profile") : new JsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("login", Catalog.str(a, "login"));
                    o.addProperty("state", Catalog.str(a, "state"));
                    o.addProperty("email", Catalog.str(a, "email"));
                    o.addProperty("msisdn", Catalog.str(a, "msisdn"));
                    o.addProperty("firstname", Catalog.str(profile, "prenom"));
                    o.addProperty("lastname", Catalog.str(profile, "nom"));
                    o.addProperty("idOTT", Catalog.str(profile, "idOTT"));
                    return o;
                }
            }
        }
        String id = created.get(login.toLowerCase(Locale.ROOT));
        if (id == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("login", login);
        o.addProperty("state", "ACTIF");
        o.addProperty("email", login);
        o.addProperty("idOTT", id);
        return o;
    }

    private JsonObject product(String serviceId, String productId) {
        for (JsonElement e : list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (Catalog.str(p, "serviceId").equals(serviceId) && Catalog.str(p, "productId").equals(productId)) {
                return p;
            }
        }
        return null;
    }

    /** The device voucher campaign of that id (deviceVoucherCampaign.deviceVoucherCampaignId), or null. */
    private JsonObject campaign(String id) {
        for (JsonElement e : list("deviceCampaigns")) {
            JsonObject c = e.getAsJsonObject();
            if (id.equals(Catalog.str(c.getAsJsonObject("deviceVoucherCampaign"), "deviceVoucherCampaignId"))) {
                return c;
            }
        }
        return null;
    }

    private JsonObject find(String listName, String key, String value) {
        for (JsonElement e : list(listName)) {
            if (value.equals(Catalog.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray list(String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = new JsonParser().parse(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** An error of the OTT server, as the program's CartResponse and SubscriptionResponse read it. */
    private static Answer error(int status, String messageId, String text) {
        JsonObject exception = new JsonObject();
        exception.addProperty("messageId", messageId);
        exception.addProperty("text", text);
        JsonObject wrapper = new JsonObject();
        wrapper.add("serviceException", exception);
        JsonObject o = new JsonObject();
        o.add("requestError", wrapper);
        return Answer.json(status, o);
    }
}
