/*
 * Persists one long value per brand key under the shared "sfrplay" preference name through the
 * CacheRegistry service. The load/read and store/save pairs do the same thing. disconnect and
 * resetPreferences make the same overwriteStringSet call with LAST_BROADCAST_KEY, and connect and
 * release do nothing.
 */
package com.welvelia.androidtv.sfrplay.settings;

import android.content.Context;

import app.cache.CacheRegistry;

import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LastBroadcastStore implements Provider, Connectable {

    private static final Logger LOG = LoggerFactory.getLogger(LastBroadcastStore.class);

    // Preference name
    private static final String PREFS_NAME = "sfrplay";
    /**
     * This key is never used by the getters and setters, which store values under the brand string
     * itself. It is only passed to overwriteStringSet.
     */
    private static final String LAST_BROADCAST_KEY = "LASTREPBROADCAST";

    private Context context;

    public LastBroadcastStore(Context context) {
        this.context = context;
    }

    @Override
    public void connect() {

    }

    @Override
    public void connect(boolean retry) {

    }

    @Override
    public void disconnect() {
        CacheRegistry.getService(context).overwriteStringSet(PREFS_NAME, new String[]{LAST_BROADCAST_KEY});
    }

    public void release() {

    }

    /**
     * Returns 0L when nothing is stored for the brand, so callers cannot tell "never stored" from
     * a stored zero.
     */
    public Long loadLastBroadcast(String brand) {
        return CacheRegistry.getService(context).getLong(PREFS_NAME, brand, 0L);
    }

    /**
     * The value is passed straight to updateLong, so the caller must supply a non-null Long if the
     * service expects one.
     */
    public void storeLastBroadcast(String brand, Long lastBroadcast) {
        CacheRegistry.getService(context).updateLong(PREFS_NAME, brand, lastBroadcast);
    }

    /**
     * Same lookup and 0L default as loadLastBroadcast.
     */
    public Long readLastBroadcast(String brand) {
        return CacheRegistry.getService(context).getLong(PREFS_NAME, brand, 0L);
    }

    public void saveLastBroadcast(String brand, Long lastBroadcast) {
        CacheRegistry.getService(context).updateLong(PREFS_NAME, brand, lastBroadcast);
    }

    /**
     * Makes the same call as disconnect, whatever migrationReset holds.
     */
    public void resetPreferences(boolean migrationReset) {
        CacheRegistry.getService(context).overwriteStringSet(PREFS_NAME, new String[]{LAST_BROADCAST_KEY});
    }
}
