package app.storage.prefs;

import android.support.annotation.NonNull;

/**
 * Builds and caches strings of digits ordered from most significant to least.
 */
public class DescendingDigits {

    /**
     * A string of most significant digits to least
     * 9876543210
     */
    private static String decimalCache = null;
    /**
     * A string of most significant digits to least
     * fedcba9876543210
     */
    private static String hexCache = null;

    @NonNull
    public static String getDecimalDigits() {
        return buildDigits(true);
    }

    /**
     * A string of most significant digits to least
     * fedcba9876543210
     */
    @NonNull
    public static String getHexDigits() {
        return buildDigits(false);
    }

    @NonNull
    private static String buildDigits(boolean decimal) {
        if (decimal && decimalCache != null)
            return decimalCache;

        if (!decimal && hexCache != null)
            return hexCache;

        // Seventeen chars, with the last left as '\0'; trim() removes it along with the spaces
        // padding the decimal case.
        char[] chars = new char[17];
        for (int i = 0; i < 16; i++) {
            if (decimal) {
                chars[i] = (char) ((i > 9) ? ' ' : '9' - i);
            } else {
                // Indices 0 to 5 give 'f' down to 'a', and indices 6 to 15 give '9' down to '0'.
                chars[i] = (char) ((i > 5) ? '9' - i + 6 : 'f' - i);
            }

        }
        // The static caches are unsynchronized; concurrent first calls may both build, yielding
        // equal strings.
        if (decimal) {
            decimalCache = new String(chars).trim();
            return decimalCache;
        }

        hexCache = new String(chars).trim();
        return hexCache;
    }

}
