/*
 * Gives static access, from any thread, to the TagSource that the ServicesManager instance returns
 * from getStatusManager.
 */
package app.core.services;

import android.support.annotation.NonNull;
import android.support.annotation.AnyThread;

import app.cache.service.TagSource;
import app.core.ServicesManager;

public class SessionAccessor {

    @AnyThread
    @NonNull
    public static TagSource getSession() {
        return ServicesManager.getInstance().getStatusManager();
    }

}
