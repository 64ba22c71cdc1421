/*
 * Stand-in for the program's back end (not served here): the account servers below
 * <base>/account/ and <base>/account-vip/ (ServerUrls index 0 and 1), answering the calls of
 * ServiceEndPointInterface (CasAuthService) from its own data file stubs/backend/data/accounts.json.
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths (below either prefix):
 * <ul>
 * <li>GET cas/services/rest/{version}/createToken.json?duration=s: checks the Basic pair of the
 * Authorization header (CAS v3: of the "secret" header) against the data file; a token valid
 * duration seconds, else 400 with createToken.code BAD_CREDENTIALS_EXCEPTION or
 * ACCOUNT_LOCKED_EXCEPTION (401 when no pair is sent).</li>
 * <li>GET webservices/userprofile/rest/AccountManagerAndroid/14 with header casauthenticationtoken:
 * the token's account profile (ficheAccountManagerAndroid), 401 for an unknown or expired token.</li>
 * <li>GET public/api/v2/userProfiles?token=t (below <base>/static/, HeimdallAuthentApiWebService):
 * the token's account profile as UserProfileV2, 401 for an unknown or expired token.</li>
 * <li>POST webservices/password/rest/public/v1/verifierLogin.json {msisdn}: the login's reset media,
 * 500 for an unknown login.</li>
 * <li>POST webservices/password/rest/public/v1/resetPassword.json {msisdn, notificationMedia}: SMS
 * reset sent to the account's number, or wsPasswordError.</li>
 * <li>POST webservices/token/rest/public/v1/creerToken.json {msisdn, notificationMedia}: email reset,
 * codeRetour 0 when sent.</li>
 * <li>POST webservices/password/rest/public/v1/changePassword.json {msisdn, currentPassword,
 * newPassword}: 200, or 400 with wsPasswordError.code InvalidOldPasswordException,
 * InvalidNewPasswordException or AlreadyUsedPasswordException.</li>
 * </ul>
 * Passwords changed and tokens made are kept for the life of the handler; resets sent are listed
 * by {@link #notifications()}.
 */
public class AccountHandler implements Handler {

    protected final Catalog catalog;
    private final JsonObject data;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokenLogins = new HashMap<>();
    private final Map<String, Long> tokenExpiries = new HashMap<>();
    private final List<String> notifications = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();

    public AccountHandler(Catalog catalog) {
        this(catalog, load());
    }

    public AccountHandler(Catalog catalog, JsonObject data) {
        this.catalog = catalog;
        this.data = data;
        for (JsonObject account : accounts()) {
            passwords.put(Catalog.str(account, "login"), Catalog.str(account, "password"));
        }
    }

    /**
     * Reads the accounts from the file the system property {@code backend.accounts} names, else from
     * the class path resource {@code accounts.json}, else from stubs/backend/data/accounts.json; none
     * gives no accounts.
     */
    static JsonObject load() {
        try {
            String path = System.getProperty("backend.accounts");
            InputStream in = path != null && !path.isEmpty() ? Files.newInputStream(new File(path).toPath())
                    : AccountHandler.class.getClassLoader() != null
                    ? AccountHandler.class.getClassLoader().getResourceAsStream("accounts.json") : null;
            if (in == null) {
                in = Files.newInputStream(new File("stubs/backend/data/accounts.json").toPath());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    /** Reset notifications sent so far, as "SMS login -> address" or "EMAIL login -> address". */
    public List<String> notifications() {
        synchronized (notifications) {
            return new ArrayList<>(notifications);
        }
    }

    @Override
    public Answer answer(Request r) {
        String path = r.path.replaceAll("^/+", "");
        if ("GET".equals(r.method) && path.matches("cas/services/rest/[^/]+/createToken\\.json")) {
            return createToken(r);
        }
        if ("GET".equals(r.method) && path.equals("webservices/userprofile/rest/AccountManagerAndroid/14")) {
            return profile(r.header("casauthenticationtoken"));
        }
        if ("GET".equals(r.method) && path.equals("public/api/v2/userProfiles")) {
            return userProfileV2(r.query.get("token"));
        }
        if (!"POST".equals(r.method)) {
            return null;
        }
        JsonObject body;
        try {
            body = new JsonParser().parse(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return Answer.error(400, "BAD_REQUEST", "A JSON object is expected");
        }
        String login = Catalog.str(body, "msisdn");
        JsonObject account = login == null ? null : find(login);
        switch (path) {
            case "webservices/password/rest/public/v1/verifierLogin.json":
                return verifyLogin(account);
            case "webservices/password/rest/public/v1/resetPassword.json":
                return resetBySms(account, Catalog.str(body, "notificationMedia"));
            case "webservices/token/rest/public/v1/creerToken.json":
                return resetByEmail(account, Catalog.str(body, "notificationMedia"));
            case "webservices/password/rest/public/v1/changePassword.json":
                return changePassword(account, Catalog.str(body, "currentPassword"), Catalog.str(body, "newPassword"));
            default:
                return null;
        }
    }

    private Answer createToken(Request r) {
        // CAS v3 sends the user's pair in "secret" and the application's in Authorization.
        String[] pair = basic(r.header("secret"));
        if (pair == null) {
            pair = basic(r.header("Authorization"));
        }
        if (pair == null) {
            return new Answer(401, "application/json; charset=utf-8", new byte[0]);
        }
        JsonObject account = find(pair[0]);
        String code = null;
        String message = null;
        synchronized (this) {
            if (account == null || !pair[1].equals(passwords.get(Catalog.str(account, "login")))) {
                code = "BAD_CREDENTIALS_EXCEPTION";
                message = "Login or password incorrect";
            } else if (account.has("locked") && account.get("locked").getAsBoolean()) {
                code = "ACCOUNT_LOCKED_EXCEPTION";
                message = "Account locked";
            }
        }
        JsonObject createToken = new JsonObject();
        if (code != null) {
            createToken.addProperty("code", code);
            createToken.addProperty("message", message);
            return Answer.json(400, wrap("createToken", createToken));
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        long duration = r.intParam("duration", 86400);
        synchronized (this) {
            tokenLogins.put(token.toString(), Catalog.str(account, "login"));
            tokenExpiries.put(token.toString(), System.currentTimeMillis() + duration * 1000L);
        }
        createToken.addProperty("token", token.toString());
        return Answer.json(wrap("createToken", createToken));
    }

    /** Login of an unexpired session token, or null. */
    public synchronized String login(String token) {
        Long expiry = token == null ? null : tokenExpiries.get(token);
        return expiry != null && expiry > System.currentTimeMillis() ? tokenLogins.get(token) : null;
    }

    /** The profile id (idAsc, the userProfiles answer's ascId) of an unexpired session token's account, or null. */
    public String profileId(String token) {
        String login = login(token);
        JsonObject account = login == null ? null : find(login);
        return account == null || !account.has("profile") ? null : Catalog.str(account.getAsJsonObject("profile"), "idAsc");
    }

    private Answer profile(String token) {
        String login;
        synchronized (this) {
            Long expiry = token == null ? null : tokenExpiries.get(token);
            login = expiry != null && expiry > System.currentTimeMillis() ? tokenLogins.get(token) : null;
        }
        JsonObject account = login == null ? null : find(login);
        if (account == null) {
            return Answer.error(401, "INVALID_TOKEN", "Unknown or expired token");
        }
        JsonObject profile = account.has("profile") ? account.getAsJsonObject("profile").deepCopy() : new JsonObject();
        if (!profile.has("logins")) {
            JsonArray logins = new JsonArray();
            logins.add(login);
            profile.add("logins", logins);
        }
        return Answer.json(wrap("ficheAccountManagerAndroid", profile));
    }

    /** The profile of the data file in the fields of UserProfileV2. */
    private Answer userProfileV2(String token) {
        String login;
        synchronized (this) {
            Long expiry = token == null ? null : tokenExpiries.get(token);
            login = expiry != null && expiry > System.currentTimeMillis() ? tokenLogins.get(token) : null;
        }
        JsonObject account = login == null ? null : find(login);
        if (account == null) {
            return Answer.error(401, "INVALID_TOKEN", "Unknown or expired token");
        }
        JsonObject p = account.has("profile") ? account.getAsJsonObject("profile") : new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("civility", Catalog.str(p, "civilite"));
        o.addProperty("firstName", Catalog.str(p, "prenom"));
        o.addProperty("lastName", Catalog.str(p, "nom"));
        o.addProperty("ascId", Catalog.str(p, "idAsc"));
        o.addProperty("ottId", Catalog.str(p, "idOTT"));
        JsonArray logins = new JsonArray();
        logins.add(login);
        o.add("logins", logins);
        JsonArray mobiles = new JsonArray();
        for (JsonElement e : p.has("lignesMobiles") ? p.getAsJsonArray("lignesMobiles") : new JsonArray()) {
            JsonObject line = new JsonObject();
            line.addProperty("msisdn", Catalog.str(e.getAsJsonObject(), "msisdn"));
            line.addProperty("status", Catalog.str(e.getAsJsonObject(), "statutCSU"));
            mobiles.add(line);
        }
        o.add("mobileLines", mobiles);
        JsonArray fixed = new JsonArray();
        for (JsonElement e : p.has("lignesFixes") ? p.getAsJsonArray("lignesFixes") : new JsonArray()) {
            JsonObject line = new JsonObject();
            line.addProperty("infrastructure", Catalog.str(e.getAsJsonObject(), "gamme"));
            line.addProperty("status", Catalog.str(e.getAsJsonObject(), "typeCSU"));
            fixed.add(line);
            o.addProperty("siebelId", Catalog.str(e.getAsJsonObject(), "crmid"));
        }
        o.add("landLines", fixed);
        o.addProperty("status", Catalog.str(account, "state"));
        return Answer.json(o);
    }

    private Answer verifyLogin(JsonObject account) {
        JsonObject content = new JsonObject();
        if (account == null) {
            content.addProperty("codeRetour", 1);
            content.addProperty("exception", "LoginInconnuException");
            content.addProperty("libelleRetour", "Unknown login");
            return Answer.json(500, wrap("ReponseGestionSecuriteVerifierLogin", content));
        }
        String state = Catalog.str(account, "state");
        boolean active = "ACTIF".equals(state);
        content.addProperty("codeRetour", active ? 0 : 2);
        content.addProperty("etat", state);
        content.addProperty("libelleRetour", active ? "OK" : "Account not active");
        if (active) {
            content.addProperty("emailNotification", Catalog.str(account, "email"));
            content.addProperty("msisdnNotification", Catalog.str(account, "msisdn"));
        } else {
            content.addProperty("exception", "CompteInactifException");
        }
        return Answer.json(wrap("ReponseGestionSecuriteVerifierLogin", content));
    }

    private Answer resetBySms(JsonObject account, String media) {
        String address = account == null ? null : Catalog.str(account, "msisdn");
        JsonObject answer = new JsonObject();
        if (address == null || !"SMS".equals(media) || !"ACTIF".equals(Catalog.str(account, "state"))) {
            JsonObject error = new JsonObject();
            error.addProperty("code", account == null ? "LoginInconnuException" : "MediaIndisponibleException");
            error.addProperty("message", "No SMS reset for this login");
            answer.add("wsPasswordError", error);
            return Answer.json(answer);
        }
        notifications.add("SMS " + Catalog.str(account, "login") + " -> " + address);
        JsonObject notification = new JsonObject();
        notification.addProperty("notificationAdresse", address);
        notification.addProperty("notificationMedia", media);
        answer.add("notification", notification);
        return Answer.json(answer);
    }

    private Answer resetByEmail(JsonObject account, String media) {
        String address = account == null ? null : Catalog.str(account, "email");
        JsonObject content = new JsonObject();
        if (address == null || !"EMAIL".equals(media) || !"ACTIF".equals(Catalog.str(account, "state"))) {
            content.addProperty("codeRetour", account == null ? 1 : 2);
            content.addProperty("libelleRetour", "No email reset for this login");
        } else {
            notifications.add("EMAIL " + Catalog.str(account, "login") + " -> " + address);
            content.addProperty("codeRetour", 0);
            content.addProperty("libelleRetour", "OK");
        }
        return Answer.json(wrap("ReponseGestionTokenCreerToken", content));
    }

    private synchronized Answer changePassword(JsonObject account, String current, String next) {
        String code;
        if (account == null || current == null || !current.equals(passwords.get(Catalog.str(account, "login")))) {
            code = "InvalidOldPasswordException";
        } else if (next == null || next.length() < Catalog.num(data, "minPasswordLength", 1)) {
            code = "InvalidNewPasswordException";
        } else if (next.equals(current)) {
            code = "AlreadyUsedPasswordException";
        } else {
            passwords.put(Catalog.str(account, "login"), next);
            return Answer.json(new JsonObject());
        }
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", code);
        return Answer.json(400, wrap("wsPasswordError", error));
    }

    private List<JsonObject> accounts() {
        List<JsonObject> out = new ArrayList<>();
        JsonElement list = data.get("accounts");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The account of that login (letter case ignored), or null. */
    private JsonObject find(String login) {
        for (JsonObject account : accounts()) {
            if (login.equalsIgnoreCase(Catalog.str(account, "login"))) {
                return account;
            }
        }
        return null;
    }

    /** Login and password of a "Basic ..." header (ISO-8859-1, as okhttp3.Credentials.basic), or null. */
    private static String[] basic(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject wrap(String name, JsonObject value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }
}
