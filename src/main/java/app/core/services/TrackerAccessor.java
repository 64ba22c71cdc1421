package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.d_2;

import app.cache.service.IdentitySource;
import app.core.ServicesManager;

public class TrackerAccessor {

    /**
     * Returns the event manager held by ServicesManager after initialization.
     */
    @d_2
    @NonNull
    public static IdentitySource getTracker() {
        return ServicesManager.getInstance().getEventManager();
    }

}
