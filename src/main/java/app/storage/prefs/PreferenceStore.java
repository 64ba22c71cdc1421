/*
 * Stores values in Android SharedPreferences files, passing every entry name and value through
 * AesCrypto, keyed by strings from DescendingDigits, before writing, and reversing that on reads.
 * Each public accessor first maps a logical group through getPrefsName to a file name, either the
 * plain file or its ".persistent" twin, then calls a static helper that opens the file in private
 * mode. Numbers and booleans are stored as strings and parsed on read, so fallbacks are turned
 * into strings first and share the same path. Some values carry a companion "_dId" entry holding
 * the device id, and getStoredString only returns a value whose companion matches the current
 * device. Groups registered through removeKeys are the ones wiped by setEnabled and
 * setSyncEnabled.
 */
package app.storage.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Basic access to shared preferences.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PreferenceStore implements app.cache.service.PreferenceStore {

    /** Préfixe des fichier de préférence. */
    private static final String PREFS_PACKAGE_PREFIX = "com.dalrera.android.";

    /** Suffixe des fichier de préférence persistentes. */
    private static final String PERSISTENT_SUFFIX = ".persistent";

    /** Nom des préférences par défaut. */
    private static final String DEFAULT_PREFS_NAME = "com.welvelia.android.prefs";

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(PreferenceStore.class);

    /** Contexte du service. */
    private final Context context;

    /** Noms des préférences enregistrées. */
    private final List<String> registeredKeys = new ArrayList<>();

    /**
     * Constructeur.
     * @param context context Android de l'application.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public PreferenceStore(@NonNull final Context context) {
        // Holds the application context rather than the caller's, so a store kept for a long time
        // does not pin an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void putStringIfAbsent(@NonNull String key, @NonNull String name, @Nullable String value) {
        // Targets the plain, non-persistent file of the group; writeString then replaces any value
        // already stored under the name.
        key = getPrefsName(key, false);
        writeString(this.context, key, name, value);
    }

    @Override
    public void overwriteStringSet(@NonNull String prefs, @NonNull String... names) {
        // Removes the names from the persistent file through apply; each name is encrypted the
        // same way writeString encrypts it, so the stored keys match.
        applyRemoveKeys(this.context, getPrefsName(prefs, true), names);
    }

    /**
     * Looks the entry up under its encrypted name and decrypts the value with the hex key; an
     * absent entry yields the fallback as given, while a value that fails to decrypt yields null
     * because decryptString swallows the exception.
     */
    @Nullable
    private static String readString(@NonNull final Context context,
                                     @NonNull final String prefs,
                                     @NonNull final String name,
                                     @Nullable final String fallback) {

        final SharedPreferences preferences = context.getSharedPreferences(prefs, android.content.Context.MODE_PRIVATE);
        // Names use the decimal-digits key and values the hex-digits key; a lookup only finds an
        // entry if the same name encrypts to the same string on each call.
        String value = preferences.getString(encryptString(DescendingDigits.getDecimalDigits(), name), null);
        if (value == null) {
            value = fallback;
        } else {
            value = decryptString(DescendingDigits.getHexDigits(), value);
        }
        return value;
    }

    @Override
    public String getString(@NonNull String key, @NonNull String name) {
        // Reads from the plain file with a null fallback, unlike readString(key, name), which
        // reads the persistent file.
        return getStringWithDefault(key, name, null);
    }

    /**
     * Same lookup as readString but decodes to bytes; a stored empty string gives null, not the
     * fallback, since decryptToBytes returns null for empty input.
     */
    @Nullable
    private static byte[] readBytes(@NonNull final Context context,
                                    @NonNull final String prefs,
                                    @NonNull final String name,
                                    @Nullable final byte[] fallback) {

        final SharedPreferences preferences = context.getSharedPreferences(prefs, android.content.Context.MODE_PRIVATE);
        final String value = preferences.getString(encryptString(DescendingDigits.getDecimalDigits(), name), null);
        if (value == null) {
            return fallback;
        } else {
            return decryptToBytes(DescendingDigits.getHexDigits(), value);
        }
    }

    /**
     * commit empties the file synchronously before returning, whereas clearPrefsAsync uses apply
     * and returns at once.
     */
    @SuppressLint("ApplySharedPref")  // Forcer l'écriture immédiate.
    private static void clearPrefs(@NonNull final Context context, final String prefs) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefs, android.content.Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public boolean hasBooleanValue(@NonNull String key, @NonNull String name, boolean value) {
        key = getPrefsName(key, false);
        // A stored value that fails to decrypt reads as null, and Boolean.parseBoolean(null) gives
        // false whatever the fallback.
        return Boolean.parseBoolean(readString(this.context, key, name, Boolean.toString(value)));
    }

    /**
     * Writes the encrypted name mapped to the encrypted value; a null value encrypts to null, and
     * SharedPreferences treats putString with null as removing that key.
     */
    @SuppressLint("CommitPrefEdits")
    private static void writeString(@NonNull final Context context,
                                    @NonNull final String prefs,
                                    @NonNull final String name,
                                    @Nullable final String value) {

        final SharedPreferences.Editor editor = context.getSharedPreferences(prefs, android.content.Context.MODE_PRIVATE).edit();
        editor.putString(encryptString(DescendingDigits.getDecimalDigits(), name), encryptString(DescendingDigits.getHexDigits(), value));
        // apply updates the in-memory map at once and writes to disk in the background, so reads
        // in this process see the value immediately.
        editor.apply();
    }

    @Override
    public void updateFloat(@NonNull String key, @NonNull String name, float value) {
        // The float is kept as its decimal string, for example 1.5f is stored as "1.5".
        writeString(this.context, getPrefsName(key, false), name, Float.toString(value));
    }

    @NonNull
    @Override
    public Set<String> getStringSet(@NonNull String prefs) {
        // Returns the decrypted entry names found in the plain file of the group.
        return readKeys(this.context, getPrefsName(prefs, false));
    }

    @NonNull
    private static Set<String> readKeys(@NonNull final Context context, @NonNull final String prefs) {

        final Set<String> set = new HashSet<>();

        final SharedPreferences preferences = context.getSharedPreferences(prefs, android.content.Context.MODE_PRIVATE);
        if (preferences == null) {
            return set;
        }

        final Map<String, ?> all = preferences.getAll();
        if (all != null) {
            for (final String key : all.keySet()) {
                // Stored keys are encrypted names, so each is decrypted with the same
                // decimal-digits key; keys that fail to decrypt come back null and are left out of
                // the set.
                final String realKey = decryptString(DescendingDigits.getDecimalDigits(), key);
                if (realKey != null) {
                    set.add(realKey);
                }
            }
        }

        return set;
    }

    @Override
    public void updateString(@NonNull String key, @NonNull String name, @Nullable String value) {
        // Writes to the persistent file, while putStringIfAbsent and storeBoolean write to the
        // plain one.
        writeString(this.context, getPrefsName(key, true), name, value);
    }

    /**
     * Example: group "user" with persistent true gives prefix + "user" + ".persistent"; a null or
     * empty group uses the default name, still with the suffix when persistent.
     */
    private String getPrefsName(@NonNull final String prefs, boolean persistent) {

        String prefsName;

        if (TextUtils.isEmpty(prefs)) {
            prefsName = DEFAULT_PREFS_NAME;
        } else {
            prefsName = PREFS_PACKAGE_PREFIX + prefs;
        }

        if (persistent) {
            prefsName += PERSISTENT_SUFFIX;
        }

        return prefsName;
    }

    @Nullable
    @VisibleForTesting
    public static String encryptString(@NonNull final String key, @Nullable final String value) {
        // Returns null for a null value or an empty key string, "" for an empty value without
        // encrypting, otherwise the encrypted text; any failure becomes null, which callers then
        // hand to SharedPreferences as key or value.
        if (key.length() > 0 && value != null) {
            if (value.length() > 0) {
                try {
                    // String.getBytes() here uses the platform default charset.
                    return AesCrypto.encryptWithDefaultKey(key, value.getBytes());
                } catch (final Exception e) {
                    return null;
                }
            } else {
                return "";
            }
        }
        return null;
    }

    @Override
    public int getInt(@NonNull String key, @NonNull String name, int defaultValue) {
        key = getPrefsName(key, true);
        // Reads the persistent file; for example a default of 5 becomes "5" and then 5 when
        // absent, and a stored value that is not an integer or fails to decrypt makes parseInt
        // throw NumberFormatException to the caller.
        return Integer.parseInt(readString(this.context, key, name, Integer.toString(defaultValue)));
    }

    @Override
    public int getInteger(@NonNull String key, @NonNull String name, int fallback) {
        key = getPrefsName(key, false);
        return Integer.parseInt(readString(this.context, key, name, Integer.toString(fallback)));
    }

    @Override
    public String readString(@NonNull String key, @NonNull String name) {
        // Reads from the persistent file with a null fallback.
        return readStringOrDefault(key, name, null);
    }

    @SuppressLint("CommitPrefEdits")
    private static void writeBytes(@NonNull final Context context,
                                   @NonNull final String prefs,
                                   @NonNull final String name,
                                   @Nullable final byte[] value) {

        final SharedPreferences.Editor editor = context.getSharedPreferences(prefs, android.content.Context.MODE_PRIVATE).edit();
        // A null or empty byte array encrypts to null, so the entry is removed instead of stored.
        editor.putString(encryptString(DescendingDigits.getDecimalDigits(), name), encryptBytes(DescendingDigits.getHexDigits(), value));
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    private static void clearPrefsAsync(@NonNull final Context context, @NonNull final String prefs) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefs, android.content.Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    @Override
    public void updateBoolean(@NonNull String key, @NonNull String name, boolean value) {
        // The boolean is stored as "true" or "false" in the persistent file.
        writeString(this.context, getPrefsName(key, true), name, Boolean.toString(value));
    }

    @Override
    public long getLong(@NonNull String key, @NonNull String name, long defaultValue) {
        key = getPrefsName(key, true);
        return Long.parseLong(readString(this.context, key, name, Long.toString(defaultValue)));
    }

    @Override
    public float getFloat(@NonNull String key, @NonNull String name, float defaultValue) {
        key = getPrefsName(key, true);
        return Float.parseFloat(readString(this.context, key, name, Float.toString(defaultValue)));
    }

    @Override
    public float getFloatFallback(@NonNull String key, @NonNull String name, float fallback) {
        key = getPrefsName(key, false);
        return Float.parseFloat(readString(this.context, key, name, Float.toString(fallback)));
    }

    @SuppressLint("ApplySharedPref")  // Forcer l'écriture immédiate.
    private static void commitRemoveKeys(@NonNull final Context context, @NonNull final String prefs, @NonNull final String... names) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefs, android.content.Context.MODE_PRIVATE).edit();
        for (final String name : names) {
            editor.remove(encryptString(DescendingDigits.getDecimalDigits(), name));
        }
        editor.commit();
    }

    @Override
    public long getLongFallback(@NonNull String key, @NonNull String name, long fallback) {
        key = getPrefsName(key, false);
        return Long.parseLong(readString(this.context, key, name, Long.toString(fallback)));
    }

    @Override
    public void removeFromStringSet(@NonNull String prefs, @NonNull String... names) {
        for (final String name : names) {
            // For each name, removes both the value and its "_dId" companion from the persistent
            // file through apply.
            overwriteStringSet(prefs, name, name + "_dId");
        }
    }

    @Override
    public String getStringWithDefault(@NonNull String key, @NonNull String name, @Nullable String fallback) {
        key = getPrefsName(key, false);
        return readString(this.context, key, name, fallback);
    }

    @Override
    public void updateLong(@NonNull String key, @NonNull String name, long value) {
        writeString(this.context, getPrefsName(key, true), name, Long.toString(value));
    }

    @Override
    public void storeStrings(@NonNull String prefs, @NonNull String... names) {
        // Removes the names from the plain file asynchronously.
        applyRemoveKeys(this.context, getPrefsName(prefs, false), names);
    }

    @Override
    public void replaceStringSet(@NonNull String prefs, @NonNull String... names) {
        // Removes the names from the plain file with a synchronous commit.
        commitRemoveKeys(this.context, getPrefsName(prefs, false), names);
    }

    @Nullable
    private static String decryptString(@NonNull final String key, @Nullable final String value) {
        // Mirrors encryptString: an empty stored value gives "" and a decryption failure gives
        // null.
        if (key.length() > 0 && value != null) {
            if (value.length() > 0) {
                try {
                    return AesCrypto.decryptWithDefaultKey(key, value);
                } catch (final Exception e) {
                    return null;
                }
            } else {
                return "";
            }
        }
        return null;
    }

    @Nullable
    private static byte[] decryptToBytes(@NonNull final String key, @Nullable final String value) {
        // Unlike decryptString, an empty stored value gives null rather than an empty array.
        if (key.length() > 0 && value != null) {
            if (value.length() > 0) {
                try {
                    return AesCrypto.decryptWithDefaultKeyToBytes(key, value);
                } catch (final Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean getBoolean(@NonNull String key, @NonNull String name, boolean defaultValue) {
        key = getPrefsName(key, true);
        return Boolean.parseBoolean(readString(this.context, key, name, Boolean.toString(defaultValue)));
    }

    @SuppressLint("CommitPrefEdits")
    private static void applyRemoveKeys(@NonNull final Context context, @NonNull final String prefs, @NonNull final String... names) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefs, android.content.Context.MODE_PRIVATE).edit();
        for (final String name : names) {
            editor.remove(encryptString(DescendingDigits.getDecimalDigits(), name));
        }
        editor.apply();
    }

    @Override
    public void putLong(@NonNull String key, @NonNull String name, long value) {
        writeString(this.context, getPrefsName(key, false), name, Long.toString(value));
    }

    @Override
    public void putInt(@NonNull String key, @NonNull String name, int value) {
        writeString(this.context, getPrefsName(key, false), name, Integer.toString(value));
    }

    @Override
    public void clearStringSet(@NonNull String prefs, @NonNull String... names) {
        for (final String name : names) {
            // Like removeFromStringSet, removes each name and its "_dId" companion from the
            // persistent file, but through a synchronous commit.
            addToStringSet(prefs, name, name + "_dId");
        }
    }

    @Override
    public void putFloat(@NonNull String key, @NonNull String name, float value) {
        writeString(this.context, getPrefsName(key, true), name, Float.toString(value));
    }

    @Nullable
    private static String encryptBytes(@NonNull final String key, @Nullable final byte[] value) {
        // An empty array returns null instead of encrypting, so writeBytes then drops the entry.
        if (key.length() > 0 && value != null) {
            if (value.length > 0) {
                try {
                    return AesCrypto.encryptWithDefaultKey(key, value);
                } catch (final Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public void putString(@NonNull String key, @NonNull String name, @Nullable String value) {
        // Writes the value and then its "_dId" companion holding the current device id, both in
        // the persistent file; getStoredString compares the companion to the device id at read
        // time.
        updateString(key, name, value);
        updateString(key, name + "_dId", getDeviceId(this.context));
    }

    @Override
    public void storeBoolean(@NonNull String key, @NonNull String name, boolean value) {
        writeString(this.context, getPrefsName(key, false), name, Boolean.toString(value));
    }

    @Override
    public String readStringOrDefault(@NonNull String key, @NonNull String name, @Nullable String fallback) {
        key = getPrefsName(key, true);
        return readString(this.context, key, name, fallback);
    }

    @Override
    public void putBytes(@NonNull String key, @NonNull String name, @Nullable byte[] data) {
        writeBytes(this.context, getPrefsName(key, true), name, data);
    }

    @Nullable
    @Override
    public byte[] getBytes(@NonNull String key, @NonNull String name, @Nullable byte[] defaultValue) {
        key = getPrefsName(key, true);
        return readBytes(this.context, key, name, defaultValue);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // For every registered group the plain file is cleared, and the persistent file too only
        // when enabled is true, each with a synchronous commit.
        for (final String key : this.registeredKeys) {
            clearPrefs(this.context, getPrefsName(key, false));
            if (enabled) {
                clearPrefs(this.context, getPrefsName(key, true));
            }
        }
    }

    @Override
    public void setBoolean(@NonNull String key, boolean value) {
        // Same clearing as setEnabled but for the single group given.
        clearPrefs(this.context, getPrefsName(key, false));
        if (value) {
            clearPrefs(this.context, getPrefsName(key, true));
        }
    }

    @Override
    public void storeFlag(@NonNull String key, boolean value) {
        // Same as setBoolean but cleared through apply, so the call does not wait for disk.
        clearPrefsAsync(this.context, getPrefsName(key, false));
        if (value) {
            clearPrefsAsync(this.context, getPrefsName(key, true));
        }
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        for (final String key : this.registeredKeys) {
            clearPrefsAsync(this.context, getPrefsName(key, false));
            if (enabled) {
                clearPrefsAsync(this.context, getPrefsName(key, true));
            }
        }
    }

    @Override
    public void removeKeys(String... keys) {
        // Appends the groups used by setEnabled and setSyncEnabled; duplicates are appended again,
        // so such a group is cleared once per occurrence.
        if (keys != null) {
            Collections.addAll(this.registeredKeys, keys);
        }
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof app.cache.service.PreferenceStore) {
            // Equality rests only on getVersion, so this store equals any PreferenceStore
            // reporting the same version, which here is 0.
            return ((app.cache.service.PreferenceStore) other).getVersion() == getVersion();
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public Set<String> getStringSetOrEmpty(@NonNull String prefs) {
        // Returns the decrypted entry names found in the persistent file of the group.
        return readKeys(this.context, getPrefsName(prefs, true));
    }

    @Override
    public void putIntValue(@NonNull String key, @NonNull String name, int value) {
        writeString(this.context, getPrefsName(key, true), name, Integer.toString(value));
    }

    @Override
    public void addToStringSet(@NonNull String prefs, @NonNull String... names) {
        commitRemoveKeys(this.context, getPrefsName(prefs, true), names);
    }

    @Override
    @Nullable
    public String getStoredString(@NonNull final String key, @NonNull final String name, @Nullable final String defaultValue) {
        try {
            String value = readStringOrDefault(key, name, defaultValue);

            String deviceId = readStringOrDefault(key, name + "_dId", null);

            String currentDeviceId = getDeviceId(this.context);
            // Example: a value written on device A and read on device B has a companion id that
            // differs, so the default is returned; a missing companion or a null current id also
            // gives the default.
            if (currentDeviceId != null && currentDeviceId.equalsIgnoreCase(deviceId)) {
                return value;
            } else {
                return defaultValue;
            }

        } catch (Exception e) {
            // On any exception while reading, clears the SharedPreferences file named by the entry
            // name itself and returns the default.
            clearPrefs(this.context, name);
            return defaultValue;
        }
    }

    @Nullable
    private static String getDeviceId(@NonNull Context context) {
        try {
            // Makes a second attempt when the first throws PrefsException; if both fail the id is
            // null, so putString stores no companion and getStoredString returns its default.
            return DeviceIds.getDeviceId(context);
        } catch (PrefsException e) {
            // Nouvelle tentative en cas d'échec.
            try {
                return DeviceIds.getDeviceId(context);
            } catch (PrefsException ee) {
            }
        }
        return null;
    }

    @Override
    public int getVersion() {
        // Constant version that equals uses for comparison.
        return 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
