/*
 * Resolves and caches identifiers for the device. getDeviceId returns a stored ID if one exists;
 * otherwise it takes the first usable of the hardware serial, the Android ID and the installation
 * ID, falls back to a fixed error string, and persists the choice in CacheRegistry under one
 * scope. The Android ID is compared with the value stored earlier, and a mismatch clears the cache
 * and throws PrefsException. Model and build display strings are also cached in static fields.
 */
package app.storage.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

import app.cache.CacheRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceIds {

    /**
     * Shared static holder: loadDeviceIds fills its fields lazily and clearCache resets them.
     */
    public static class DeviceIdCache {
        public String deviceId = null;
        public String serial = null;
        public String androidId = null;
        public String installationId = null;
    }

    private static final Logger LOG = LoggerFactory.getLogger(DeviceIds.class);

    private final static String DEVICE_ID_KEY = "Device.ID";
    private final static String ALT_DEVICE_ID_KEY = "Device.AID";

    private static final String SCOPE = "services.common";

    private static final String UNKNOWN = "unknown";
    /**
     * An Android ID equal to any entry here is discarded as if none were available.
     */
    private static final String[] KNOWN_FAKE_IDS = new String[]{"9774d56d682e549c"};
    private static final String SAMSUNG_GALAXY = "samsung galaxy";
    private static final String GALAXY = "galaxy";

    private static final DeviceIdCache cache = new DeviceIdCache();
    private static String cachedModel = null;
    private static String cachedDisplay = null;

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) throws PrefsException {
        if (cache.androidId == null) {
            cache.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A discarded or missing ID is null here, and verifyAndStore then substitutes any
            // previously stored value.
            if (Arrays.asList(KNOWN_FAKE_IDS).contains(cache.androidId)) {
                cache.androidId = null;
            }
            cache.androidId = verifyAndStore(context, ALT_DEVICE_ID_KEY, cache.androidId);
        }
        return cache.androidId;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    @WorkerThread
    @Nullable
    private static String getSerial(@NonNull Context context) {
        String serial;
        // The serial is read only when this resource flag is set; from Android O, Build.getSerial
        // needs a permission and throws SecurityException without it.
        if (context.getResources().getBoolean(app.core.services.R.bool.dalrera_common_is_android_tv)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                serial = Build.SERIAL;
            } else {
                try {
                    serial = Build.getSerial();
                } catch (SecurityException e) {
                    // Non creating a serial if permission is missing : graceful degradation
                    serial = null;
                }
            }
        } else {
            serial = null;
        }
        // An empty serial, or one equal to "unknown" in any case, becomes null.
        return (!TextUtils.isEmpty(serial) && !serial.toLowerCase(Locale.US).equals(UNKNOWN))
                ? serial
                : null;
    }

    public static String getSimCountryIso(Context context) {

        String countryIso = "";

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            // Without a TelephonyManager the result is the empty string.
            countryIso = tm.getSimCountryIso();
        }
        return countryIso;
    }

    public static String getDeviceId(Context context)
            throws PrefsException {
        // Unsynchronized fast check; loadDeviceIds is synchronized and rechecks each field, so a
        // second concurrent caller finds the work done.
        if (cache.deviceId == null) {
            loadDeviceIds(context);
        }
        return cache.deviceId;
    }

    private static synchronized DeviceIdCache loadDeviceIds(Context context) throws PrefsException {

        if (cache.deviceId == null) {
            // A stored device ID, read first, wins over any freshly computed ID.
            cache.deviceId = CacheRegistry.getService(context).readStringOrDefault(SCOPE, DEVICE_ID_KEY, null);
        }
        if (cache.androidId == null) {
            cache.androidId = getAndroidId(context);
        }
        if (cache.installationId == null) {
            cache.installationId = InstallationId.getInstallationId(context);
        }
        if (cache.serial == null) {
            cache.serial = getSerial(context);
        }

        // The fallback order applies only when no stored ID exists or it is blank; for example, on
        // a device where the flag is off the serial is null, so a valid Android ID wins.
        if (cache.deviceId == null || cache.deviceId.trim().equalsIgnoreCase("")) {
            if (cache.serial != null) {
                cache.deviceId = cache.serial;
            } else if (cache.androidId != null && !cache.androidId.trim().equalsIgnoreCase("")) {
                cache.deviceId = cache.androidId;
            } else if (cache.installationId != null && !cache.installationId.trim().equalsIgnoreCase("")) {
                cache.deviceId = cache.installationId;
            } else {
                cache.deviceId = "generic_error_device_id";
            }

            // Persisting the chosen ID keeps it stable across runs even if the source that
            // produced it changes later.
            CacheRegistry.getService(context).putString(SCOPE, DEVICE_ID_KEY, cache.deviceId);
        }
        return cache;
    }

    /**
     * Clear deviceId cache information
     *
     * @param context a context
     */
    public static void clearCache(Context context) {
        DeviceIdCache cache = DeviceIds.cache;
        cache.deviceId = null;
        cache.androidId = null;
        cache.installationId = null;

        // Removes both stored keys, so the next Android ID read is stored fresh instead of being
        // compared.
        CacheRegistry.getService(context).clearStringSet(SCOPE, new String[]{DEVICE_ID_KEY, ALT_DEVICE_ID_KEY});
    }

    public static String getBuildDisplay() {
        if (cachedDisplay != null) {
            return cachedDisplay;
        }
        if (getModel().equalsIgnoreCase(SAMSUNG_GALAXY) ||
                getModel().equalsIgnoreCase(GALAXY)) {
            // For models named exactly "galaxy" or "samsung galaxy", ignoring case, the build time
            // in milliseconds as decimal text replaces Build.DISPLAY.
            cachedDisplay = Long.valueOf(Build.TIME).toString();
        } else {
            cachedDisplay = Build.DISPLAY;
        }
        return cachedDisplay;
    }

    private static String verifyAndStore(Context context, String key, String value) throws PrefsException {
        String storedValue = CacheRegistry.getService(context).readStringOrDefault(SCOPE, key, null);
        // Stored and current both present but different: clear everything and throw. Only current
        // present: store it. Only stored present: return the stored one. Both null: return null.
        if (storedValue != null && value != null && !storedValue.equals(value)) {
            clearCache(context);
            throw new PrefsException(key + " value is spoofed");
        } else if (storedValue == null && value != null) {
            CacheRegistry.getService(context).putString(SCOPE, key, value);
        }

        // If no current value, fall back to the previously stored one
        if (storedValue != null && value == null) {
            value = storedValue;
        }
        return value;
    }

    public static String getModel() {
        if (cachedModel != null) {
            return cachedModel;
        }
        cachedModel = Build.MODEL;
        return cachedModel;
    }
}
