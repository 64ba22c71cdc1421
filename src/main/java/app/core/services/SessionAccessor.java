package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.d_2;

import app.cache.service.TagSource;
import app.core.ServicesManager;

public class SessionAccessor {

    /**
     * Returns the status manager held by ServicesManager.
     */
    @d_2
    @NonNull
    public static TagSource getSession() {
        return ServicesManager.getInstance().getStatusManager();
    }

}
