/*
 * Gives static access to the CacheEventListener returned by ServicesManager's getSessionManager;
 * ServicesInitializer's executor error handler sends its error events here.
 */
package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.AnyThread;

import app.cache.service.CacheEventListener;
import app.core.ServicesManager;

public class SettingsAccessor {

    @AnyThread
    @NonNull
    public static CacheEventListener getSettings() {
        return ServicesManager.getInstance().getSessionManager();
    }

}
