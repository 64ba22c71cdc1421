/*
 * Sends the given action as a broadcast that setPackage limits to receivers in the caller's own
 * package. The outer class only holds the static Starter.
 */
package com.welvelia.androidtv.common.init;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the program's initialization again by broadcasting the init action inside the
 * application's own package.
 */
public class InitService {

    public static class Starter {

        public static void start(Context context, String action) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
