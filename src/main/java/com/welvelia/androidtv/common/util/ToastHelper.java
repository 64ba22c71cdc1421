/*
 * Shows toasts through one static entry point that ignores a missing context.
 */
package com.welvelia.androidtv.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user as toasts.
 */
public class ToastHelper {

    private ToastHelper() {
    }

    /**
     * Show a toast; nothing is shown without a context.
     *
     * @param context  the context showing the toast
     * @param message  the text
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToast(Context context, CharSequence message, int duration) {
        if (context == null) {
            return;
        }
        // The application context is used so the toast holds no reference to an activity that may
        // close while it is shown.
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
