package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.d_2;

import app.cache.service.SessionSource;
import app.core.ServicesManager;

public class ModuleAccessor {

    /**
     * Returns the cache manager held by ServicesManager after initialization.
     */
    @d_2
    @NonNull
    public static SessionSource getModule() {
        return ServicesManager.getInstance().getCacheManager();
    }

}
