/*
 * Turns a remaining availability duration in milliseconds into a localized label, chosen by whole
 * days, or by whole hours when less than one day remains.
 */
package app.ui.util;

import android.content.Context;

import app.network.TimeUtils;
import app.ui.R;

public class AvailabilityUtils {

    public static String formatAvailability(Context context, long availabilityDuration) {
        String formattedAvailability = "";
        // Zero, negative and 31-day-or-longer durations give the empty string.
        if (availabilityDuration > 0 && availabilityDuration < 31 * TimeUtils.ONE_DAY_MS) {
            // Whole days, truncated: 36 h counts as 1 day and takes the one-day label.
            long daysToAvailabilityEnd = (availabilityDuration / TimeUtils.ONE_DAY_MS);
            if (daysToAvailabilityEnd == 1) {
                formattedAvailability = context.getString(R.string.availability_one_day_label);
            } else if (daysToAvailabilityEnd < 1) {
                // Under a day, whole hours decide: 30 min or 1.5 h both give the one-hour label,
                // while 5 h gives the hours label with 5.
                long hours = (availabilityDuration / TimeUtils.ONE_HOUR_MS);
                if (hours <= 1) {
                    formattedAvailability = context.getString(R.string.availability_one_hour_label);
                } else {
                    formattedAvailability = context.getString(R.string.availability_hours_label, hours);
                }
            } else {
                // Two to thirty days pass the day count to the label: 3 days 10 h shows 3.
                formattedAvailability = context.getString(R.string.availability_label, daysToAvailabilityEnd);
            }
        }
        return formattedAvailability;
    }
}
