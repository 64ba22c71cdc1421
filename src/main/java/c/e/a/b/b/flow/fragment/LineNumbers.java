package c.e.a.b.b.flow.fragment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrera.android.services.account.api.data.BaseUserEntry;

/**
 * Helpers that pick and format the number shown and sent for a user entry.
 */
public class LineNumbers {

    /**
     * Extract line number from user entry
     *
     * @param userEntry  User Entry
     * @param otherLogin Login used for OTT and other line types
     * @return Line number
     */
    public static String getLineNumber(@NonNull BaseUserEntry userEntry, @Nullable String otherLogin) {

        // for a mobile account the command identification is MSISDN,
        // for fixe one is (NDI), for OTT the login property holds
        // the value of the login
        if (userEntry.type.equals("MOBILE")) {

            // msisdn
            final String msisdn = userEntry.userEntrySet != null && userEntry.userEntrySet.containsKey("msisdn") ? userEntry.userEntrySet.get("msisdn") : "";
            // Never returns null: a missing map, key or value gives an empty string.
            return TextUtils.isEmpty(msisdn) ? "" : msisdn;

        } else if (userEntry.type.equals("FIXE")) {

            // ndi
            final String ndi = userEntry.userEntrySet != null && userEntry.userEntrySet.containsKey("ndi") ? userEntry.userEntrySet.get("ndi") : "";
            return TextUtils.isEmpty(ndi) ? "" : ndi;
        } else if (userEntry.type.equals("OTT")) {
            // OTT and unknown types both use the given login, or an empty string when it is null
            // or empty.
            return TextUtils.isEmpty(otherLogin) ? "" : otherLogin;
        }

        // other line types
        return TextUtils.isEmpty(otherLogin) ? "" : otherLogin;
    }

    /**
     * The input must not be null; strings with fewer than nine digits come back unchanged.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        return phoneNumber.replaceFirst("(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d+)", "$1 $2 $3 $4 $5");
    }
}
