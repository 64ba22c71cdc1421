/*
 * Rewrites and reads the start and end times in timeshift stream URLs. The replace methods put a
 * DATE_FORMAT timestamp in place of a placeholder, shifted by the device zone offset so that local
 * formatting prints the UTC clock; parseStartTime adds that offset back.
 */
package app.player;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeshiftUtils {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(TimeshiftUtils.class);

    /**
     * The quotes make T and Z literal text, so the formatter writes local wall-clock time and
     * never parses a real zone.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String LIVE_START_PARAM = "start=LIVE";
    public static final String END_PARAM = "&end=END";

    public static String replaceEndTime(String url, long timeMillis) {
        Calendar cal = Calendar.getInstance();
        // This subtracts the offset in effect now: with a +1 h offset, an instant shown as 13:00
        // local (12:00 UTC) moves back an hour and prints as T12:00:00Z.
        cal.setTimeInMillis(timeMillis - cal.getTimeZone().getOffset(System.currentTimeMillis()));
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // replace swaps every occurrence of END_PARAM; a URL without it comes back unchanged.
        return url.replace(END_PARAM, "&end=" + dateFormat.format(cal.getTime()));
    }

    public static String replaceStartTime(String url, long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis - cal.getTimeZone().getOffset(System.currentTimeMillis()));
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        return url.replace(LIVE_START_PARAM, "start=" + dateFormat.format(cal.getTime()));
    }

    public static long parseStartTime(String sourceUrl) {
        long v = 0;
        try {
            if(sourceUrl.contains("start=") && sourceUrl.contains("&end") && !sourceUrl.contains(LIVE_START_PARAM)) {
                String strStart = sourceUrl.substring(sourceUrl.indexOf("start=") + "start=".length(), sourceUrl.indexOf("&end")
                );
                SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                v = df.parse(strStart).getTime();
                v += Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis());
            }
        } catch (ParseException e) {
            // malformed start date: keep 0
        }
        // A result of 0 means no start time was parsed: a parameter was missing, the start was
        // LIVE, or a ParseException occurred.
        return v;
    }
}
