/*
 * Returns a random UUID created on first use and saved in CacheRegistry, so it lasts until that
 * stored value is removed; after the first read a static field serves it.
 */
package app.storage.prefs;

import android.content.Context;

import java.util.UUID;

import app.cache.CacheRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallationId {

    private static final String SCOPE = "services.common";
    private final static String KEY_INSTALLATION_ID = "Installation.ID";
    private static final Logger LOG = LoggerFactory.getLogger(InstallationId.class);

    private static String cachedId = null;


    /**
     * Synchronized so that concurrent first calls cannot each generate and store a different UUID.
     */
    public static synchronized String getInstallationId(Context context) {
        if (cachedId == null) {
            cachedId = CacheRegistry.getService(context).readStringOrDefault(SCOPE, KEY_INSTALLATION_ID, null);
            if (cachedId == null) {
                cachedId = UUID.randomUUID().toString();
                CacheRegistry.getService(context).putString(SCOPE, KEY_INSTALLATION_ID, cachedId);
            }
        }
        return cachedId;
    }

}
