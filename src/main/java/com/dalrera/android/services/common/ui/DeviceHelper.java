/*
 * Classifies a device as a tablet from the screen size bucket in its configuration.
 */
package com.dalrera.android.services.common.ui;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device form checks.
 */
public class DeviceHelper {

    private DeviceHelper() {
    }

    /**
     * @return true on a device with a large or extra-large screen
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, and the buckets are ordered, so >= LARGE covers both
        // large and xlarge.
        final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
