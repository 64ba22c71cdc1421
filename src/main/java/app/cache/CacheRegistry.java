/*
 * Keeps one process-wide list of PreferenceStore implementations, sorted by descending version,
 * and hands out its head as the default store. registerForType creates a store for a mode only
 * when no store of that version is registered yet. It picks the implementation by mode and SDK
 * level, then passes it to register, which adds and re-sorts. getService lazily adds a default
 * store when the list is empty. Every method is synchronized on the class, so all reads and writes
 * of the shared list happen one at a time.
 */
package app.cache;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.storage.prefs.SharedPrefsStore;
import app.secure.prefs.EncryptedPreferences;
import app.cache.service.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The cache registry to register persistent stores
 */
public class CacheRegistry {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(CacheRegistry.class);

    /**
     * Shared by all callers in the process; index 0 is what getService returns, so the sort order
     * decides which store is the default.
     */
    private static final ArrayList<PreferenceStore> services = new ArrayList<>();

    private CacheRegistry() {
    }

    public static synchronized PreferenceStore getService(@NonNull Context context) {
        // The context is used only while the list is empty; once a store exists, later calls
        // return the current head and ignore the context passed in.
        if (services.isEmpty()) {
            // Register default services
            services.add(new app.storage.prefs.PreferenceStore(context));
        }
        return services.get(0);
    }

    /**
     * Register a cache for different usages
     */
    public static synchronized void register(@NonNull final PreferenceStore service) {
        // contains uses equals, so registering the same store again does nothing. Two distinct
        // stores with the same version can both be kept, and findByVersion then returns whichever
        // comes first.
        if (!services.contains(service)) {
            services.add(service);

            // order store based on version (safe - fast - normal - invalid)
            Collections.sort(services, new Comparator<PreferenceStore>() {
                @Override
                public int compare(PreferenceStore o1, PreferenceStore o2) {
                    // Sorts by descending version: SAFE (2), FAST (1), NORMAL (0), INVALID (-1).
                    // With o1 = SAFE and o2 = NORMAL, 0 - 2 = -2, so SAFE is placed first.
                    return o2.getVersion() - o1.getVersion();
                }
            });
        }
    }

    /**
     * Register a store for a given version
     */
    public static synchronized void registerForType(@NonNull Context context, @PreferenceStore.Mode int version) {

        // Creates nothing when a store of this version is already registered, so repeated calls
        // for one mode build at most one store.
        PreferenceStore preferenceStore = findByVersion(version);

        if (preferenceStore == null) {

            switch (version) {

                case PreferenceStore.Mode.SAFE:
                    // Below API 23 no SAFE store is built; preferenceStore stays null and nothing
                    // is registered. FAST behaves the same way below API 18.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        preferenceStore = EncryptedPreferences.createModern(context);
                    }
                    break;

                case PreferenceStore.Mode.FAST:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        preferenceStore = EncryptedPreferences.createLegacy(context);
                    }
                    break;

                case PreferenceStore.Mode.NORMAL:
                    preferenceStore = new app.storage.prefs.PreferenceStore(context);
                    break;

                case PreferenceStore.Mode.INVALID:
                    preferenceStore = new SharedPrefsStore(context);
                    break;
            }

            // Null here means the SDK level is too low for the requested mode, or the version
            // matches none of the four cases.
            if (preferenceStore != null) {
                register(preferenceStore);
            }
        }
    }

    /**
     * Get preferences by version
     */
    @Nullable
    public static synchronized PreferenceStore findByVersion(@PreferenceStore.Mode int version) {
        for (PreferenceStore service : services) {
            if (service.getVersion() == version) {
                return service;
            }
        }
        return null;
    }
}
