/*
 * Lookup for the library's built-in keys and secrets, but both methods ignore the mode and always
 * return empty results.
 */
package app.util.format;

import android.support.annotation.NonNull;

/**
 * Built-in keys of the services library: mode 0 and 1 are the default web service base urls,
 * mode 2 the secret of the non persistent database. The values are hidden and not decoded here:
 * every mode gives an empty value, so callers use the values of their own configuration.
 */
public final class TokenKeys {

    private TokenKeys() {
    }

    /**
     * @param mode key mode
     * @return the key, empty as no hidden value is decoded
     */
    @NonNull
    public static String getKeyForMode(int mode) {
        return "";
    }

    /**
     * @param mode secret mode
     * @return the secret, empty as no hidden value is decoded
     */
    @NonNull
    public static char[] getSecretForMode(int mode) {
        // Each call returns a new zero-length array, so callers never share one instance.
        return new char[0];
    }
}
