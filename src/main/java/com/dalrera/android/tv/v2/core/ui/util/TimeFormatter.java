/*
 * Static helpers that build display strings. formatTime is the base, and formatDuration and
 * formatOffset build on it. formatLiveTime uses a clock pattern, and formatRemainingTime uses
 * string resources.
 */
package com.dalrera.android.tv.v2.core.ui.util;

import android.content.Context;

import com.welvelia.android.sfrplay.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time texts of the player and the cards.
 */
public class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * A position or a duration: "1:05:09" with hours, "5:09" without.
     */
    public static String formatTime(long timeMs) {
        // Negative input is clamped to 0 and milliseconds are truncated. For example, 3909999 ms
        // gives 3909 s, which is 1 h 5 min 9 s.
        final long totalSeconds = Math.max(0, timeMs) / 1000;
        final long hours = totalSeconds / 3600;
        final long minutes = (totalSeconds / 60) % 60;
        final long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.ROOT keeps ASCII digits whatever the device language is.
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Minutes are not padded, so 309000 ms gives 5:09.
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }

    /**
     * Same text as {@link #formatTime(long)}.
     */
    public static String formatDuration(long durationMs) {
        return formatTime(durationMs);
    }

    /**
     * A clock time for live positions (epoch milliseconds): "20:45:10".
     */
    public static String formatLiveTime(long timeMs) {
        // A new formatter is built on each call, so no instance is shared between threads. It uses
        // the device's default time zone.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * A seek offset: "-0:30", or "+1:05" when withSign is set and the offset is not negative.
     */
    public static String formatOffset(long offsetMs, boolean withSign) {
        // The magnitude is formatted first and the sign added after, so -30000 gives -0:30. Zero
        // counts as non-negative.
        final String time = formatTime(Math.abs(offsetMs));
        if (offsetMs < 0) {
            return "-" + time;
        }
        return withSign ? "+" + time : time;
    }

    /**
     * How long a content stays available: in days, hours or minutes; empty once it has ended.
     */
    public static String formatRemainingTime(Context context, long remainingMs) {
        if (remainingMs <= 0) {
            return "";
        }
        // Each unit is truncated, largest first. 90000000 ms is 1 day, and 5400000 ms is 1 hour.
        final long days = TimeUnit.MILLISECONDS.toDays(remainingMs);
        if (days > 0) {
            return context.getString(R.string.time_remaining_days, days);
        }
        final long hours = TimeUnit.MILLISECONDS.toHours(remainingMs);
        if (hours > 0) {
            return context.getString(R.string.time_remaining_hours, hours);
        }
        // Under a minute still shows 1, so a content that is still available never reads 0
        // minutes.
        return context.getString(R.string.time_remaining_minutes, Math.max(1, TimeUnit.MILLISECONDS.toMinutes(remainingMs)));
    }
}
