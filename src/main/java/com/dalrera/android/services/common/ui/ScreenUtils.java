/*
 * Tablet test by smallest screen width in dp; DeviceHelper instead tests the screenLayout size
 * bucket, so the two use different criteria.
 */
package com.dalrera.android.services.common.ui;

import android.content.Context;

/**
 * Screen helpers.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** True on screens of at least 600dp smallest width. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
