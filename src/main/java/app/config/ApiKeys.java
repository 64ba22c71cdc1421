/*
 * Static lookups of keys and secrets by index; the private constructor keeps the class from being
 * instantiated.
 */
package app.config;

import android.support.annotation.NonNull;

/**
 * Built-in keys of the CDN module: key 1 is the default CDN base url, secret 0 the secret of the
 * non encrypted database. The values are hidden and not decoded here: every index gives an
 * empty value, so callers use the values of their own configuration.
 */
public final class ApiKeys {

    private ApiKeys() {
    }

    /**
     * @param index key index
     * @return the key, empty as no hidden value is decoded
     */
    @NonNull
    public static String getApiKey(int index) {
        // The index is not read, so every index gives the same result.
        return "";
    }

    /**
     * @param index secret index
     * @return the secret, empty as no hidden value is decoded
     */
    @NonNull
    public static char[] getApiSecret(int index) {
        // A new array is made on each call, so a caller may clear it without affecting other
        // callers.
        return new char[0];
    }
}
