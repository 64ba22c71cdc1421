/*
 * Holds static device checks; the private constructor keeps the class from being instantiated.
 */
package com.welvelia.androidtv.common.util;

import android.os.Build;

import java.util.Locale;

/**
 * Device checks shared by the screens.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * @return true on a Freebox Mini set-top box, where the preview is switched off
     */
    public static boolean isFreeboxMini() {
        // A null model becomes an empty string, so the check gives false instead of failing.
        // Lower-casing in the root locale makes the match ignore case.
        final String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.ROOT);
        return model.contains("freebox") && model.contains("mini");
    }
}
