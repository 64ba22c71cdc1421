/*
 * Gives static access, from any thread, to the CacheService that the ServicesManager instance
 * returns from getPollManager.
 */
package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.AnyThread;

import app.cache.service.CacheService;
import app.core.ServicesManager;

public class LoggerAccessor {

    @AnyThread
    @NonNull
    public static CacheService getLogger() {
        return ServicesManager.getInstance().getPollManager();
    }

}
