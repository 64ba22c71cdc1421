/*
 * Converts between epoch milliseconds and one fixed UTC timestamp text. Both directions build a
 * fresh formatter from the same pattern, so formatting and parsing always agree on layout, locale
 * and zone.
 */
package app.util.format;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Timestamps exchanged with the services web services and stored in the database: ISO 8601 text
 * in UTC with milliseconds, e.g. "2018-11-05T08:30:00.000Z".
 */
public final class DateFormatter {

    /**
     * The Z is a quoted literal, not a zone field, so parsing needs the text to end in Z, and text
     * with an offset such as +01:00 fails.
     */
    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private DateFormatter() {
    }

    @NonNull
    private static SimpleDateFormat newFormat() {
        // SimpleDateFormat is not thread safe: one instance per call.
        final SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.ROOT);
        // Without this the device zone would shift every value; 0 formats as
        // 1970-01-01T00:00:00.000Z only in UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Format a time in milliseconds since the epoch.
     *
     * @param timestamp time in milliseconds
     * @return timestamp text
     */
    @NonNull
    public static String formatTimestamp(long timestamp) {
        return newFormat().format(new Date(timestamp));
    }

    /**
     * Parse a timestamp text.
     *
     * @param timestamp timestamp text
     * @return time in milliseconds, 0 when the text is null or cannot be parsed
     */
    public static long parseTimestamp(@Nullable String timestamp) {
        if (timestamp == null) {
            return 0L;
        }
        try {
            return newFormat().parse(timestamp).getTime();
        } catch (ParseException e) {
            // Epoch text such as 1970-01-01T00:00:00.000Z also parses to 0, so that instant cannot
            // be told from a failure.
            return 0L;
        }
    }
}
