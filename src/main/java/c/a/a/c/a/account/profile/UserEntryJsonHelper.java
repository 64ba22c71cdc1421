package c.a.a.c.a.account.profile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntryJsonHelper {

    /**
     * The key under which the JSON from toJson is presumably stored.
     */
    public static final String ENTRY_KEY = "audk";

    /**
     * Single-letter keys; JSON written with these keys has to be read back with the same keys, or
     * fromJson returns null.
     */
    private static final String LOGIN_KEY = "l";
    private static final String PASSWORD_KEY = "p";

    private static final Logger logger = LoggerFactory.getLogger(UserEntryJsonHelper.class);

    /**
     * Return a JSON representation of this class
     *
     * @param credentials The {@link Credentials} to define in json
     * @return A JSON representation of this class
     */
    @NonNull
    public static String toJson(@NonNull Credentials credentials) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LOGIN_KEY, credentials.login);
            // put only throws JSONException for non-finite numbers, so with string values the
            // catch is never reached.
            jsonObject.put(PASSWORD_KEY, credentials.password);
        } catch (JSONException e) {
            // Ignore
        }
        // Example output: {"l":"user","p":"secret"}.
        return jsonObject.toString();
    }

    /**
     * Retrieve {@link Credentials} from the given json string
     *
     * @param json A json string representing a {@link Credentials}
     * @return A new instance retrieved from json
     */
    @Nullable
    public static Credentials fromJson(@Nullable String json) {
        try {
            // Null input, malformed JSON, or JSON missing either key all give null; there is never
            // a partially filled result.
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                return new Credentials(jsonObject.getString(LOGIN_KEY), jsonObject.getString(PASSWORD_KEY));
            }
        } catch (JSONException e) {
            // Invalid json: no credentials
        }
        return null;
    }

    /**
     * Representation of account credentials
     */
    public static class Credentials {

        @NonNull
        public final String login;
        @NonNull
        public final String password;

        public Credentials(@NonNull String login, @NonNull String password) {
            this.login = login;
            this.password = password;
        }

    }

}
