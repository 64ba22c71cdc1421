/*
 * Main phone activity; start opens it with the screen to show and the mode passed as int extras.
 */
package com.welvelia.android.sfrplay;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Main entry of the phone version.
 */
public class PlayMain extends AppCompatActivity {

    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_MODE = "mode";

    /** Opens the main screen on the given screen (1: downloads) in the given mode. */
    public static void start(Context context, int screen, int mode) {
        Intent intent = new Intent(context, PlayMain.class);
        intent.putExtra(EXTRA_SCREEN, screen);
        intent.putExtra(EXTRA_MODE, mode);
        // As with the detail screen, NEW_TASK allows starting from any context, not only from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
