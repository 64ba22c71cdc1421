/*
 * Turns a post timestamp and a broadcast timestamp into one localized line. It picks a string
 * resource by whether TimeUtils finds the post time today, yesterday or tomorrow, and fills it
 * with HH:mm times, adding a dd/MM/yyyy date only for other days.
 */
package com.welvelia.androidtv.sfrplay.content;

import android.content.Context;

import app.network.TimeUtils;

import com.welvelia.android.sfrplay.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EpgDateFormatter {
    /**
     * Both patterns take the default locale once, when the class is loaded, and the two formatter
     * instances are shared by every call.
     */
    private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * The checks run in order: today, yesterday, then tomorrow. Any other day, past or further
     * ahead, gets the before-yesterday template with three arguments. For example, a post at 09:15
     * three days ago with a broadcast at 21:00 gives the formatted date, "09:15" and "21:00".
     * broadcastTime only ever supplies a time of day.
     */
    public static String formatPostedTime(long postTime, long broadcastTime, Context context) {
        Date postDate = new Date(postTime);
        if (TimeUtils.isToday(postDate)) {
            return String.format(
                    context.getString(R.string.epg_details_posted_today_format),
                    TIME_FORMAT.format(postDate),
                    TIME_FORMAT.format(new Date(broadcastTime))
            );
        } else if (TimeUtils.isYesterday(postDate)) {
            return String.format(
                    context.getString(R.string.epg_details_posted_yesterday_format),
                    TIME_FORMAT.format(postDate),
                    TIME_FORMAT.format(new Date(broadcastTime))
            );
        } else if (TimeUtils.isTomorrow(postDate)) {
            return String.format(
                    context.getString(R.string.epg_details_posted_tomorrow_format),
                    TIME_FORMAT.format(postDate),
                    TIME_FORMAT.format(new Date(broadcastTime))
            );
        } else {
            return String.format(
                    context.getString(R.string.epg_details_posted_before_yesterday_format),
                    DATE_FORMAT.format(postDate),
                    TIME_FORMAT.format(postDate),
                    TIME_FORMAT.format(new Date(broadcastTime))
            );
        }
    }
}
