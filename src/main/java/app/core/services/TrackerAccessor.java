/*
 * Gives static access, from any thread, to the IdentitySource that the ServicesManager instance
 * returns from getEventManager.
 */
package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.AnyThread;

import app.cache.service.IdentitySource;
import app.core.ServicesManager;

public class TrackerAccessor {

    @AnyThread
    @NonNull
    public static IdentitySource getTracker() {
        return ServicesManager.getInstance().getEventManager();
    }

}
