/*
 * Stores the viewer's settings flags and profile id as booleans and one string under the "sfrplay"
 * preference name through CacheRegistry. Three flags also keep an in-memory Boolean cache, where
 * null means not yet known. setProvider hooks a profile listener so that profile activation and
 * deactivation call resetPreferences. disconnect performs the same wipe.
 */
package com.welvelia.androidtv.sfrplay.settings;

import android.content.Context;
import android.support.annotation.MainThread;

import app.cache.CacheRegistry;

import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.Provider;
import com.dalrera.android.tv.v2.provider.content.SettingsProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayPreferences implements Provider, SettingsProvider, Connectable {

    private static final Logger LOG = LoggerFactory.getLogger(PlayPreferences.class);

    // Preference name
    private static final String PREFS_NAME = "sfrplay";
    /**
     * Public, together with the level 3 and profile lock keys, so code outside this class can name
     * the same entries.
     */
    public static final String KEY_AUTO_HIDE = "pkb.ahu";

    // Keys
    private static final String KEY_KIDS_MODE = "pkb.kme";
    private static final String KEY_STORED_CODE = "pks.kmsc";
    private static final String KEY_CHILD_PROTECTION = "pkb.cpsr";
    private static final String KEY_NOTIFY_ME = "pkb.ntme";
    private static final String KEY_LAST_PLAYED_CHANNEL = "pkb.lpc";
    public static final String KEY_LEVEL3_LOCK = "pkb.pmlvl3f";
    public static final String KEY_PROFILE_LOCK = "pkb.pmprf";

    private Context context;
    private ProfileProvider provider;

    /**
     * Setters write both cache and store. resetPreferences and disconnect force the caches to
     * false rather than null, so later reads of these three flags return false without consulting
     * the store.
     */
    private Boolean cachedLevel3Lock = null;
    private Boolean cachedProfileLock = null;
    private Boolean cachedKidsMode = null;

    public PlayPreferences(Context context) {
        this.context = context;
    }

    /**
     * Registers only when a provider is set. Each call adds a new listener through addListener.
     */
    private void registerProviderListener() {
        if (provider != null) {
            provider.addListener(new ProfileProvider.ProfileListener() {
                @Override
                @MainThread
                public void onProfileChanged(int sessionStatus, ProfileProvider.Profile user) {
                    // Profile states ACTIVATING and DESACTIVATING clear the stored preferences
                    switch (sessionStatus) {
                        // ACTIVATING and DESACTIVATING both wipe every stored key and force the
                        // cached flags to false.
                        case ProfileProvider.Profile.ProfileStep.ACTIVATING:
                            resetPreferences(false);
                            break;
                        case ProfileProvider.Profile.ProfileStep.DESACTIVATING:
                            resetPreferences(false);
                            break;
                    }
                }
            });
        }
    }

    /**
     * While the cache is null, every call reads the store and leaves the cache null. Only
     * setProfileLock or a reset fills it.
     */
    public boolean isProfileLocked() {
        if (cachedProfileLock == null) {
            return CacheRegistry.getService(context).getBoolean(PREFS_NAME, KEY_PROFILE_LOCK, false);
        }
        return cachedProfileLock;
    }

    /**
     * Not cached, and defaults to true when the key is absent, unlike the other flags.
     */
    public boolean isChildProtectionRequired() {
        return CacheRegistry.getService(context).getBoolean(PREFS_NAME, KEY_CHILD_PROTECTION, true);
    }

    /**
     * Must be called for profile changes to trigger resets. Calling it again adds another
     * listener.
     */
    public void setProvider(ProfileProvider provider) {
        this.provider = provider;
        registerProviderListener();
    }

    @Override
    public void connect() {

    }

    @Override
    public void connect(boolean retry) {

    }

    @Override
    public void disconnect() {
        // Removes all eight keys, including the auto-hide key, then sets the three caches to
        // false.
        CacheRegistry
                .getService(context)
                .removeFromStringSet(PREFS_NAME, KEY_KIDS_MODE, KEY_STORED_CODE, KEY_CHILD_PROTECTION, KEY_NOTIFY_ME, KEY_LAST_PLAYED_CHANNEL, KEY_AUTO_HIDE, KEY_LEVEL3_LOCK, KEY_PROFILE_LOCK);
        cachedKidsMode = false;
        cachedLevel3Lock = false;
        cachedProfileLock = false;
    }

    @Override
    public void setNotifications(boolean value) {
        // This is the key isLoggedIn reads, so the value set here is what isLoggedIn returns.
        CacheRegistry.getService(context).updateBoolean(PREFS_NAME, KEY_NOTIFY_ME, value);
    }

    public void release() {

    }

    @Override
    public void setAutoplay(boolean value) {
        // Writes the kids-mode key and cache, so isKidsProfile reports the value given here.
        cachedKidsMode = value;
        CacheRegistry.getService(context).updateBoolean(PREFS_NAME, KEY_KIDS_MODE, value);
    }

    public void setChildProtection(boolean value) {
        CacheRegistry.getService(context).updateBoolean(PREFS_NAME, KEY_CHILD_PROTECTION, value);
    }

    public void setLevel3Lock(boolean value) {
        cachedLevel3Lock = value;
        CacheRegistry.getService(context).updateBoolean(PREFS_NAME, KEY_LEVEL3_LOCK, value);
    }

    public void setProfileLock(boolean value) {
        cachedProfileLock = value;
        CacheRegistry.getService(context).updateBoolean(PREFS_NAME, KEY_PROFILE_LOCK, value);
    }

    @Override
    public String getProfileId() {
        // Returns an empty string when no id has been stored.
        return CacheRegistry.getService(context).getStoredString(PREFS_NAME, KEY_STORED_CODE, "");
    }

    @Override
    public boolean isKidsProfile() {
        // Unlike the two lock getters, this one stores the first read in the cache, so later
        // changes made directly in the store are not seen.
        if (cachedKidsMode == null) {
            cachedKidsMode = CacheRegistry.getService(context).getBoolean(PREFS_NAME, KEY_KIDS_MODE, false);
        }
        return cachedKidsMode;
    }

    @Override
    public boolean isLoggedIn() {
        // Reads KEY_NOTIFY_ME, the key written by setNotifications, defaulting to false.
        return CacheRegistry.getService(context).getBoolean(PREFS_NAME, KEY_NOTIFY_ME, false);
    }

    public boolean isAutoHideEnabled() {
        return CacheRegistry.getService(context).getBoolean(PREFS_NAME, KEY_AUTO_HIDE, false);
    }

    public void setAutoHideEnabled(boolean enable) {
        CacheRegistry.getService(context).updateBoolean(PREFS_NAME, KEY_AUTO_HIDE, enable);
    }

    @Override
    public void setProfileId(String id) {
        CacheRegistry.getService(context).putString(PREFS_NAME, KEY_STORED_CODE, id);
    }

    public boolean isLevel3Locked() {
        // Same lazy read as isProfileLocked: the store is consulted on each call until
        // setLevel3Lock or a reset fills the cache.
        if (cachedLevel3Lock == null) {
            return CacheRegistry.getService(context).getBoolean(PREFS_NAME, KEY_LEVEL3_LOCK, false);
        }
        return cachedLevel3Lock;
    }

    /**
     * Called from the profile listener with false. Performs the same removal and cache reset as
     * disconnect, whatever migrationReset holds.
     */
    public void resetPreferences(boolean migrationReset) {
        CacheRegistry
                .getService(context)
                .removeFromStringSet(PREFS_NAME, KEY_KIDS_MODE, KEY_STORED_CODE, KEY_CHILD_PROTECTION, KEY_NOTIFY_ME, KEY_LAST_PLAYED_CHANNEL, KEY_AUTO_HIDE, KEY_LEVEL3_LOCK, KEY_PROFILE_LOCK);
        cachedKidsMode = false;
        cachedLevel3Lock = false;
        cachedProfileLock = false;
    }
}
