package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.d_2;

import app.cache.service.CacheService;
import app.core.ServicesManager;

public class LoggerAccessor {

    /**
     * Returns the poll manager held by ServicesManager.
     */
    @d_2
    @NonNull
    public static CacheService getLogger() {
        return ServicesManager.getInstance().getPollManager();
    }

}
