/*
 * Maps channel names to ids in a private SharedPreferences file. Each name is one key, so a second
 * write under the same name replaces the first, and a name never written reads back as 0.
 */
package com.welvelia.androidtv.sfrplay.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrera.android.tv.v2.provider.Provider;

/**
 * Keeps the ids of the preview channels the program created in the TV provider, by channel name,
 * so later runs find them without a query.
 */
public class ChannelIdProvider implements Provider {

    private static final String PREFERENCES_NAME = "launcher_channel_ids";

    private final SharedPreferences preferences;

    public ChannelIdProvider(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored id of the channel, 0 when none is stored
     */
    public Long getChannelId(String name) {
        return preferences.getLong(name, 0L);
    }

    public void setChannelId(String name, long channelId) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getChannelId right after already sees the new id.
        preferences.edit().putLong(name, channelId).apply();
    }
}
