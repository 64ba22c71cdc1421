package app.info;

import android.support.annotation.Nullable;

/**
 * An utility class for String management
 */
public class StringUtils {

    /**
     * Return an empty string in case of null string.
     * @param value the string to be validated.
     * @return an empty string or the string itself.
     */
    public static String nullToEmpty(@Nullable String value) {
        // Non-null input is returned unchanged, including an empty string.
        return value == null ? "" : value;
    }
}
