package app.cache.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;

/**
 * The interface to be implemented in order to provide a store for preferences
 */
public interface PreferenceStore {

    /**
     * Source-retained only, so the constants are checked at compile time and leave no trace at
     * runtime. Higher values sort first in CacheRegistry.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Mode {
        /**
         * Negative so it sorts after every usable mode.
         */
        int INVALID = -1;
        int NORMAL = 0;
        int FAST = 1;
        int SAFE = 2;
    }

    /**
     * Get the store mode
     */
    int getVersion();

    /**
     * Set if the preferences are enabled or not
     */
    void setEnabled(boolean enabled);

    /**
     * Set if synchronised or not
     */
    void setSyncEnabled(boolean state);

    /**
     * Check if a store has a value for a flag id
     */
    boolean hasBooleanValue(@NonNull String key, @NonNull String subKey, boolean defaultValue);

    /**
     * Get stored value
     */
    @Nullable
    String readString(@NonNull String key, @NonNull String defValue);

    /**
     * Get stored value or return default one when empty
     */
    @Nullable
    String readStringOrDefault(@NonNull String key, @NonNull String defValue, @Nullable String value);

    /**
     * Store data
     */
    void putString(@NonNull String type, @NonNull String key, @Nullable String value);

    /**
     * Update a value for a key
     */
    void updateString(@NonNull String type, @NonNull String key, @Nullable String value);

    /**
     * Query a string set
     */
    @NonNull
    Set<String> getStringSet(@NonNull String key);

    /**
     * Query a string set or empty
     */
    @NonNull
    Set<String> getStringSetOrEmpty(@NonNull String key);

    /**
     * Update a string set by adding new values to it
     */
    void addToStringSet(@NonNull String key, @NonNull String... value);

    /**
     * Update a string set by overwriting values
     */
    void overwriteStringSet(@NonNull String key, @NonNull String... value);

    /**
     * Update a string set by removing values
     */
    void removeFromStringSet(@NonNull String key, @NonNull String... value);

    /**
     * Update a string set by replacing its values
     */
    void replaceStringSet(@NonNull String key, @NonNull String... value);

    /**
     * Clear string set values from store
     */
    void clearStringSet(@NonNull String key, @NonNull String... value);

    /**
     * Query an int
     */
    int getInt(@NonNull String key, @NonNull String subKey, int defValue);

    /**
     * Store an int
     */
    void putInt(@NonNull String key, @NonNull String subKey, int value);

    /**
     * Update an int
     */
    void putIntValue(@NonNull String key, @NonNull String subKey, int value);

    /**
     * Query a float
     */
    float getFloat(@NonNull String key, @NonNull String subKey, float defValue);

    /**
     * Update a float
     */
    void updateFloat(@NonNull String key, @NonNull String subKey, float value);

    /**
     * Store a float
     */
    void putFloat(@NonNull String key, @NonNull String subKey, float value);

    /**
     * Query a float
     */
    float getFloatFallback(@NonNull String key, @NonNull String subKey, float defValue);

    /**
     * Query a long
     */
    long getLong(@NonNull String key, @NonNull String subKey, long defValue);

    /**
     * Update a long
     */
    void updateLong(@NonNull String key, @NonNull String subKey, long value);

    /**
     * Store a long
     */
    void putLong(@NonNull String key, @NonNull String subKey, long value);

    /**
     * Query a long
     */
    long getLongFallback(@NonNull String key, @NonNull String subKey, long defValue);

    /**
     * Query a Boolean
     */
    boolean getBoolean(@NonNull String key, @NonNull String subKey, boolean defValue);

    /**
     * Store a boolean
     */
    void storeBoolean(@NonNull String key, @NonNull String subKey, boolean value);

    /**
     * Update a boolean
     */
    void updateBoolean(@NonNull String key, @NonNull String subKey, boolean value);

    /**
     * Store a boolean
     */
    void setBoolean(@NonNull String key, boolean value);

    /**
     * Query an integer
     */
    int getInteger(@NonNull String key, @NonNull String subKey, int defValue);

    /**
     * Store a flag
     */
    void storeFlag(@NonNull String key, boolean value);

    /**
     * Store bytes
     */
    void putBytes(@NonNull String key, @NonNull String subKey, @Nullable byte[] value);

    /**
     * Query a byte array
     */
    @Nullable
    byte[] getBytes(@NonNull String key, @NonNull String subKey, @Nullable byte[] value);

    /**
     * Query stored value
     */
    @Nullable
    String getString(@NonNull String key, @NonNull String subKey);

    /**
     * Query stored value
     */
    @Nullable
    String getStringWithDefault(@NonNull String key, @NonNull String subKey, @Nullable String defValue);

    /**
     * Undocumented bulk write taking varargs values for one key.
     */
    void storeStrings(@NonNull String key, @NonNull String... value);

    /**
     * Get stored value
     */
    @Nullable
    String getStoredString(@NonNull String key, @NonNull String value, @Nullable String version);

    /**
     * Intended to write only when the key and subKey pair holds no value.
     */
    void putStringIfAbsent(@NonNull String key, @NonNull String subKey, @Nullable String value);

    /**
     * Remove values from store
     */
    void removeKeys(String... values);
}
