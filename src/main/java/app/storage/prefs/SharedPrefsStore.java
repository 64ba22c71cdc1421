/*
 * Adapts SecurePrefs to the PreferenceStore interface over one fixed SharedPreferences file opened
 * in MODE_PRIVATE. The group or cache-key argument only goes to checkKey, and only the plain key
 * reaches SecurePrefs, so all groups share the same entries. Boolean, float, int, long and string
 * reads decrypt through SecurePrefs. The key set is rebuilt by decrypting every stored entry name.
 * Two methods remove entries by their encrypted names, one with commit and one with apply. Most
 * other overrides call unsupported() and return a fixed value or one of their arguments.
 */
package app.storage.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import app.cache.service.PreferenceStore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SharedPrefsStore implements PreferenceStore {
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(SharedPrefsStore.class);
    private static final String PREFS_NAME = "com.welvelia.android.prefs.persistent";
    private final Context context;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public SharedPrefsStore(@NonNull Context context) {
        // Holds the application context, which lives as long as the process, so keeping it in a
        // field does not hold on to a shorter-lived caller context.
        this.context = context.getApplicationContext();
    }

    /**
     * Empty body, so each override that calls it only returns the value it chooses itself.
     */
    private void unsupported() {
    }

    /**
     * Empty body; the flag is not written anywhere.
     */
    @Override
    public void storeFlag(@NonNull String key, boolean flag) {
    }

    @Override
    public int getVersion() {
        // equals compares only this number, so any PreferenceStore whose getVersion returns -1
        // counts as equal to this one.
        return -1;
    }

    @Override
    public float getFloat(@NonNull String prefGroup, @NonNull String key, float defaultValue) {
        // checkKey throws NullPointerException for a null group and otherwise has no effect. The
        // file name literal must match the one used by every other method here.
        this.checkKey(prefGroup);
        return SecurePrefs.getFloat(this.context, "com.welvelia.android.prefs.persistent", key, defaultValue);
    }

    @Override
    public void setEnabled(boolean enabled) {
        unsupported();
    }

    @Override
    public long getLongFallback(@NonNull String cacheKey, @NonNull String key, long defaultValue) {
        unsupported();
        // Returns 0 regardless of defaultValue.
        return 0;
    }

    @Override
    @NonNull
    public Set<String> getStringSetOrEmpty(@NonNull String cacheKey) {
        this.checkKey(cacheKey);
        // The result holds every decryptable entry name in the file, whatever cacheKey is.
        return readAllKeys(this.context);
    }

    @Override
    public boolean getBoolean(@NonNull String prefsGroup, @NonNull String key, boolean defaultValue) {
        this.checkKey(prefsGroup);
        // A stored value that decrypts to anything other than "true" gives false, not
        // defaultValue.
        return SecurePrefs.getBoolean(this.context, "com.welvelia.android.prefs.persistent", key, defaultValue);
    }

    @Override
    public void addToStringSet(@NonNull String cacheKey, @NonNull String... cacheGroups) {
        this.checkKey(cacheKey);
        // Removes the entries named in cacheGroups and writes synchronously through commit;
        // cacheKey only reaches checkKey.
        commitRemove(this.context, cacheGroups);
    }

    /**
     * Empty body; nothing is stored.
     */
    @Override
    public void setBoolean(@NonNull String key, boolean enabled) {
    }

    @Override
    @NonNull
    public Set<String> getStringSet(@NonNull String key) {
        // A new mutable set is built on each call, so callers can change it without affecting
        // later calls.
        this.unsupported();
        // Returns an empty set.
        return new HashSet<String>();
    }

    @Override
    @Nullable
    public String readString(@NonNull String prefsGroup, @NonNull String key) {
        this.checkKey(prefsGroup);
        // Null covers both an absent entry and a failed decrypt.
        return SecurePrefs.getString(this.context, "com.welvelia.android.prefs.persistent", key);
    }

    @Override
    public void storeBoolean(@NonNull String key, @NonNull String localKey, boolean enabled) {
        unsupported();
    }

    @SuppressLint("ApplySharedPref")
    private static void commitRemove(@NonNull Context context, @NonNull String... keys) {
        // The same file and mode (MODE_PRIVATE) that SecurePrefs reads.
        SharedPreferences preferences = context.getSharedPreferences("com.welvelia.android.prefs.persistent", Context.MODE_PRIVATE);
        // Each plain key is encrypted the same way SecurePrefs.getRawString does, so the removal
        // targets the stored entry name. A key whose encryption falls back to plain text is
        // removed under its plain name.
        SharedPreferences.Editor editor = preferences.edit();

        for (String key : keys) {
            editor.remove(SecurePrefs.encrypt(DescendingDigits.getDecimalDigits(), key));
        }

        // commit writes on the calling thread before returning. Its success flag is ignored, so a
        // failed write goes unreported.
        editor.commit();
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a PreferenceStore, including null, is unequal.
        return obj instanceof PreferenceStore && ((PreferenceStore) obj).getVersion() == this.getVersion();
    }

    @Override
    public void putLong(@NonNull String key, @NonNull String localKey, long value) {
        this.unsupported();
    }

    @Override
    public void updateBoolean(@NonNull String key, @NonNull String localKey, boolean value) {
        this.unsupported();
    }

    @Override
    public void replaceStringSet(@NonNull String cacheKey, @NonNull String... cacheCommitKeys) {
        this.unsupported();
    }

    @Override
    public boolean hasBooleanValue(@NonNull String key, @NonNull String localKey, boolean currentValue) {
        this.unsupported();
        // Returns currentValue unchanged without reading the file.
        return currentValue;
    }

    private void checkKey(String key) {
        // Calling equals on key throws NullPointerException when it is null. The branch body is
        // empty, so every non-null key passes, including "".
        if (key.equals("")) {
        }

    }

    @Override
    public void updateLong(@NonNull String key, @NonNull String localKey, long newValue) {
        this.unsupported();
    }

    @Override
    public void storeStrings(@NonNull String key, @NonNull String... values) {
        this.unsupported();
    }

    @Override
    public void putString(@NonNull String key, @NonNull String localKey, @Nullable String value) {
        this.unsupported();
    }

    @Override
    public int getInt(@NonNull String key, @NonNull String localKey, int value) {
        this.unsupported();
        // Returns the caller's value unchanged.
        return value;
    }

    @Override
    public void overwriteStringSet(@NonNull String cacheKey, @NonNull String... cacheGroups) {
        this.checkKey(cacheKey);
        // Same removal as addToStringSet, but it goes through apply and does not block the caller.
        applyRemove(this.context, cacheGroups);
    }

    @SuppressLint({"CommitPrefEdits"})
    private static void applyRemove(@NonNull Context context, @NonNull String... keys) {
        SharedPreferences preferences = context.getSharedPreferences("com.welvelia.android.prefs.persistent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        for (String key : keys) {
            editor.remove(SecurePrefs.encrypt(DescendingDigits.getDecimalDigits(), key));
        }

        // apply updates the in-memory copy at once and writes to disk in the background. Later
        // reads in this process see the removal before it reaches storage.
        editor.apply();
    }

    @Override
    public void putInt(@NonNull String key, @NonNull String localKey, int value) {
        this.unsupported();
    }

    @Override
    public int getInteger(@NonNull String key, @NonNull String localKey, int intValue) {
        this.checkKey(key);
        // Unlike the other reads, the lookup name here is localKey, while key only goes to
        // checkKey.
        return SecurePrefs.getInt(this.context, "com.welvelia.android.prefs.persistent", localKey, intValue);
    }

    @Override
    @Nullable
    public String getStoredString(@NonNull String key, @NonNull String localKey, @Nullable String defaultValue) {
        this.unsupported();
        // Returns defaultValue without reading the file.
        return defaultValue;
    }

    @Override
    public void clearStringSet(@NonNull String cacheKey, @NonNull String... cacheGroups) {
        this.unsupported();
    }

    @Override
    public float getFloatFallback(@NonNull String key, @NonNull String localKey, float currentValue) {
        this.unsupported();
        // Returns 0.0F regardless of currentValue.
        return 0.0F;
    }

    @Override
    public void putStringIfAbsent(@NonNull String key, @NonNull String localKey, @Nullable String newValue) {
        this.unsupported();
    }

    @Override
    public void updateString(@NonNull String key, @NonNull String localKey, @Nullable String newValue) {
        this.unsupported();
    }

    @NonNull
    private static Set<String> readAllKeys(@NonNull Context context) {
        // Duplicate decrypted names collapse into one element of the set.
        HashSet<String> keys = new HashSet();
        SharedPreferences preferences = context.getSharedPreferences("com.welvelia.android.prefs.persistent", Context.MODE_PRIVATE);
        if (preferences != null) {
            Map<String, ?> all = preferences.getAll();
            if (all != null) {
                Iterator<String> iterator = all.keySet().iterator();

                while (iterator.hasNext()) {
                    String encryptedKey = iterator.next();
                    // Entry names that SecurePrefs.decrypt cannot decrypt come back null and are
                    // left out. An empty stored name decrypts to "" and is kept.
                    String key = SecurePrefs.decrypt(DescendingDigits.getDecimalDigits(), encryptedKey);
                    if (key != null) {
                        keys.add(key);
                    }
                }
            }
        }

        return keys;
    }

    @Override
    public void putBytes(@NonNull String key, @NonNull String localKey, @Nullable byte[] newValue) {
        this.unsupported();
    }

    @Override
    @Nullable
    public String getString(@NonNull String cacheKey, @NonNull String cacheGroups) {
        this.unsupported();
        // Returns "" rather than null, although the method is marked Nullable.
        return "";
    }

    @Override
    public void removeKeys(String... cacheCommitKeys) {
        this.unsupported();
    }

    @Override
    @Nullable
    public String getStringWithDefault(@NonNull String key, @NonNull String localKey, @Nullable String value) {
        this.unsupported();
        // Returns "" and ignores the value argument.
        return "";
    }

    @Override
    public void putIntValue(@NonNull String key, @NonNull String localKey, int value) {
        this.unsupported();
    }

    @Override
    public void setSyncEnabled(boolean syncEnabled) {
        this.unsupported();
    }

    @Override
    @Nullable
    public byte[] getBytes(@NonNull String key, @NonNull String localKey, @Nullable byte[] newValue) {
        this.unsupported();
        // Returns newValue unchanged without reading the file.
        return newValue;
    }

    @Override
    @Nullable
    public String readStringOrDefault(@NonNull String prefGroup, @NonNull String key, @Nullable String defaultValue) {
        this.checkKey(prefGroup);
        String s = SecurePrefs.getString(this.context, "com.welvelia.android.prefs.persistent", key);
        // defaultValue replaces a null from either a missing entry or a failed decrypt.
        return s == null ? defaultValue : s;
    }

    @Override
    public long getLong(@NonNull String prefsGroup, @NonNull String key, long defaultValue) {
        this.checkKey(prefsGroup);
        // A failed decrypt or non-numeric text makes SecurePrefs.getLong throw
        // NumberFormatException; defaultValue is returned only when the entry is missing.
        return SecurePrefs.getLong(this.context, "com.welvelia.android.prefs.persistent", key, defaultValue);
    }

    @Override
    public void updateFloat(@NonNull String key, @NonNull String localKey, float newValue) {
        this.unsupported();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void removeFromStringSet(@NonNull String prefsGroup, @NonNull String... keys) {
        this.unsupported();
    }

    @Override
    public void putFloat(@NonNull String key, @NonNull String localKey, float value) {
        this.unsupported();
    }
}
