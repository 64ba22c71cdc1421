/*
 * Gives static access, from any thread, to the SessionSource that the ServicesManager instance
 * returns from getCacheManager.
 */
package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.AnyThread;

import app.cache.service.SessionSource;
import app.core.ServicesManager;

public class ModuleAccessor {

    @AnyThread
    @NonNull
    public static SessionSource getModule() {
        return ServicesManager.getInstance().getCacheManager();
    }

}
