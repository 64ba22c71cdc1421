package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.d_2;

import app.cache.service.CacheEventListener;
import app.core.ServicesManager;

public class SettingsAccessor {

    /**
     * Returns the session manager from the shared ServicesManager; initialization must run first.
     */
    @d_2
    @NonNull
    public static CacheEventListener getSettings() {
        return ServicesManager.getInstance().getSessionManager();
    }

}
