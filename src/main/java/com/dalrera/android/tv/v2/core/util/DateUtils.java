/*
 * Wraps the platform's formatDateRange with only FORMAT_SHOW_TIME, so no date appears and the
 * system's 12 or 24 hour setting decides the clock style.
 */
package com.dalrera.android.tv.v2.core.util;

import android.content.Context;

/**
 * Date helpers of the content cards.
 */
public class DateUtils {

    /**
     * The start and end times of a broadcast in the device's time format (12 or 24 hour), e.g.
     * "20:50 – 22:35".
     */
    public static String formatTimeRange(long startTime, long endTime, Context context) {
        return android.text.format.DateUtils.formatDateRange(context, startTime, endTime, android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }
}
