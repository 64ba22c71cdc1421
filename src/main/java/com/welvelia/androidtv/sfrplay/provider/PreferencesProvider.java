/*
 * Writes long values under string keys into its own private SharedPreferences file, apart from the
 * channel id file; a key written again keeps only the latest value.
 */
package com.welvelia.androidtv.sfrplay.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrera.android.tv.v2.provider.Provider;

/**
 * Stores the program's own values (e.g. the next launcher recommendation update times) in its
 * shared preferences.
 */
public class PreferencesProvider implements Provider {

    private static final String PREFERENCES_NAME = "play_preferences";

    private final SharedPreferences preferences;

    public PreferencesProvider(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, long value) {
        // apply() returns before the value reaches disk, but the in-memory copy changes at once.
        preferences.edit().putLong(key, value).apply();
    }
}
