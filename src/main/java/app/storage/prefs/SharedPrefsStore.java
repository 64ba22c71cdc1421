package app.storage.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.f0;
import android.support.annotation.g0;
import android.support.annotation.n0;

import app.cache.service.PreferenceStore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A PreferenceStore backed by one fixed SharedPreferences file, read through SecurePrefs. The
 * group argument is never used to choose a file, so every group reads the same entries. Many
 * operations are no-ops that return their fallback argument, 0, "" or null.
 */
public class SharedPrefsStore implements PreferenceStore {
    private static final h.b.c_2 logger = h.b.d_2.a(SharedPrefsStore.class);
    private static final String PREFS_NAME = "com.welvelia.android.prefs.persistent";
    private final Context context;

    @n0(n0.a_2.LIBRARY)
    public SharedPrefsStore(@f0 Context context) {
        // Keeps the application context so that the store never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    private void unsupported() {
    }

    @Override
    public void storeFlag(@f0 String key, boolean flag) {
    }

    @Override
    public int getVersion() {
        // Every instance reports -1, so equals treats any two SharedPrefsStore instances as equal,
        // and also any PreferenceStore whose version is -1.
        return -1;
    }

    @Override
    public float getFloat(@f0 String prefGroup, @f0 String key, float defaultValue) {
        this.checkKey(prefGroup);
        return SecurePrefs.getFloat(this.context, "com.welvelia.android.prefs.persistent", key, defaultValue);
    }

    @Override
    public void setEnabled(boolean enabled) {
        unsupported();
    }

    /**
     * Returns 0 rather than defaultValue.
     */
    @Override
    public long getLongFallback(@f0 String cacheKey, @f0 String key, long defaultValue) {
        unsupported();
        return 0;
    }

    @Override
    @f0
    public Set<String> getStringSetOrEmpty(@f0 String cacheKey) {
        this.checkKey(cacheKey);
        // Returns only the names that decrypt with the name key. Any other entries are silently
        // left out.
        return readAllKeys(this.context);
    }

    @Override
    public boolean getBoolean(@f0 String prefsGroup, @f0 String key, boolean defaultValue) {
        this.checkKey(prefsGroup);
        return SecurePrefs.getBoolean(this.context, "com.welvelia.android.prefs.persistent", key, defaultValue);
    }

    @Override
    public void addToStringSet(@f0 String cacheKey, @f0 String... cacheGroups) {
        this.checkKey(cacheKey);
        commitRemove(this.context, cacheGroups);
    }

    @Override
    public void storeBoolean(@f0 String key, boolean enabled) {
    }

    @Override
    @f0
    public Set<String> getStringSet(@f0 String key) {
        this.unsupported();
        // Returns null even though the method is marked as never null.
        return null;
    }

    @Override
    @g0
    public String readString(@f0 String prefsGroup, @f0 String key) {
        this.checkKey(prefsGroup);
        return SecurePrefs.getString(this.context, "com.welvelia.android.prefs.persistent", key);
    }

    @Override
    public void setBoolean(@f0 String key, @f0 String localKey, boolean enabled) {
        unsupported();
    }

    @SuppressLint("ApplySharedPref")
    private static void commitRemove(@f0 Context context, @f0 String... keys) {
        // Mode 0 is Context.MODE_PRIVATE, the same file and mode that SecurePrefs reads.
        SharedPreferences preferences = context.getSharedPreferences("com.welvelia.android.prefs.persistent", 0);
        SharedPreferences.Editor editor = preferences.edit();

        for (String key : keys) {
            // Names must be encrypted the same way getRawString does, or remove() misses the
            // stored entry.
            editor.remove(SecurePrefs.encrypt(DescendingDigits.getDecimalDigits(), key));
        }

        // commit() writes synchronously on the calling thread and blocks until the write is done.
        editor.commit();
    }

    @Override
    public boolean equals(Object obj) {
        // hashCode is not overridden, so equal instances can have different hash codes.
        return obj instanceof PreferenceStore && ((PreferenceStore) obj).getVersion() == this.getVersion();
    }

    @Override
    public void putLong(@f0 String key, @f0 String localKey, long value) {
        this.unsupported();
    }

    @Override
    public void putBoolean(@f0 String key, @f0 String localKey, boolean value) {
        this.unsupported();
    }

    @Override
    public void replaceStringSet(@f0 String cacheKey, @f0 String... cacheCommitKeys) {
        this.unsupported();
    }

    @Override
    public boolean hasBooleanValue(@f0 String key, @f0 String localKey, boolean currentValue) {
        this.unsupported();
        return currentValue;
    }

    private void checkKey(String key) {
        if (key.equals("")) {
        }

    }

    @Override
    public void updateLong(@f0 String key, @f0 String localKey, long newValue) {
        this.unsupported();
    }

    @Override
    public void storeStrings(@f0 String key, @f0 String... values) {
        this.unsupported();
    }

    @Override
    public void storeString(@f0 String key, @f0 String localKey, @g0 String value) {
        this.unsupported();
    }

    @Override
    public int getInt(@f0 String key, @f0 String localKey, int value) {
        this.unsupported();
        return value;
    }

    @Override
    public void overwriteStringSet(@f0 String cacheKey, @f0 String... cacheGroups) {
        this.checkKey(cacheKey);
        applyRemove(this.context, cacheGroups);
    }

    @SuppressLint({"CommitPrefEdits"})
    private static void applyRemove(@f0 Context context, @f0 String... keys) {
        SharedPreferences preferences = context.getSharedPreferences("com.welvelia.android.prefs.persistent", 0);
        SharedPreferences.Editor editor = preferences.edit();

        for (String key : keys) {
            editor.remove(SecurePrefs.encrypt(DescendingDigits.getDecimalDigits(), key));
        }

        editor.apply();
    }

    @Override
    public void putInt(@f0 String key, @f0 String localKey, int value) {
        this.unsupported();
    }

    @Override
    public int getInteger(@f0 String key, @f0 String localKey, int intValue) {
        this.checkKey(key);
        // Unlike the other readers, the first argument is the one checked and localKey is the one
        // looked up.
        return SecurePrefs.getInt(this.context, "com.welvelia.android.prefs.persistent", localKey, intValue);
    }

    @Override
    @g0
    public String getStoredString(@f0 String key, @f0 String localKey, @g0 String defaultValue) {
        this.unsupported();
        return defaultValue;
    }

    @Override
    public void clearStringSet(@f0 String cacheKey, @f0 String... cacheGroups) {
        this.unsupported();
    }

    @Override
    public float getFloatFallback(@f0 String key, @f0 String localKey, float currentValue) {
        this.unsupported();
        // Returns 0 rather than currentValue.
        return 0.0F;
    }

    @Override
    public void putStringIfAbsent(@f0 String key, @f0 String localKey, @g0 String newValue) {
        this.unsupported();
    }

    @Override
    public void updateString(@f0 String key, @f0 String localKey, @g0 String newValue) {
        this.unsupported();
    }

    @f0
    private static Set<String> readAllKeys(@f0 Context context) {
        HashSet<String> keys = new HashSet();
        SharedPreferences preferences = context.getSharedPreferences("com.welvelia.android.prefs.persistent", 0);
        if (preferences != null) {
            Map<String, ?> all = preferences.getAll();
            if (all != null) {
                Iterator<String> iterator = all.keySet().iterator();

                while (iterator.hasNext()) {
                    String encryptedKey = iterator.next();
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
    public void putBytes(@f0 String key, @f0 String localKey, @g0 byte[] newValue) {
        this.unsupported();
    }

    @Override
    @g0
    public String getString(@f0 String cacheKey, @f0 String cacheGroups) {
        this.unsupported();
        // Returns "" even when nothing is stored.
        return "";
    }

    @Override
    public void removeKeys(String... cacheCommitKeys) {
        this.unsupported();
    }

    @Override
    @g0
    public String getStringWithDefault(@f0 String key, @f0 String localKey, @g0 String value) {
        this.unsupported();
        // Always returns "", never the supplied value.
        return "";
    }

    @Override
    public void putIntValue(@f0 String key, @f0 String localKey, int value) {
        this.unsupported();
    }

    @Override
    public void setSyncEnabled(boolean syncEnabled) {
        this.unsupported();
    }

    @Override
    @g0
    public byte[] getBytes(@f0 String key, @f0 String localKey, @g0 byte[] newValue) {
        this.unsupported();
        return newValue;
    }

    @Override
    @g0
    public String readStringOrDefault(@f0 String prefGroup, @f0 String key, @g0 String defaultValue) {
        this.checkKey(prefGroup);
        String s = SecurePrefs.getString(this.context, "com.welvelia.android.prefs.persistent", key);
        // Falls back to defaultValue both when the entry is missing and when decrypt fails.
        return s == null ? defaultValue : s;
    }

    @Override
    public long getLong(@f0 String prefsGroup, @f0 String key, long defaultValue) {
        this.checkKey(prefsGroup);
        return SecurePrefs.getLong(this.context, "com.welvelia.android.prefs.persistent", key, defaultValue);
    }

    @Override
    public void updateFloat(@f0 String key, @f0 String localKey, float newValue) {
        this.unsupported();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void removeFromStringSet(@f0 String prefsGroup, @f0 String... keys) {
        this.unsupported();
    }

    @Override
    public void putFloat(@f0 String key, @f0 String localKey, float value) {
        this.unsupported();
    }
}
