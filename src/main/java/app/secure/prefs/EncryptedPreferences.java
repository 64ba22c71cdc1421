/*
 * Stores preferences in private SharedPreferences files. Each stored name is encrypted through
 * AesCrypto, and each value is encrypted with the RSA public key kept under the keystore alias for
 * index 0, then Base64-encoded; reads decrypt with the matching private key. Most public methods
 * map a preference name through prefsName to one of two files, one plain and one with SUFFIX
 * appended, so the same key can hold separate values in each. Typed getters and setters convert to
 * and from strings and funnel into writeEncrypted, readString and readEncrypted, while removal and
 * clearing go through apply or commit helpers. The constructor creates any missing key pairs, and
 * trySilently turns keystore or cipher failures into null instead of exceptions.
 */
package app.secure.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.util.Base64;

import app.cache.service.PreferenceStore;
import app.security.keystore.KeyCipherStrategy;
import app.security.keystore.KeystoreKeyProvider;
import app.security.keystore.RsaKeyCipherStrategy;
import app.storage.prefs.AesCrypto;
import app.storage.prefs.DeviceIds;
import app.storage.prefs.PrefsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;

/**
 * SharedPreferences wrapper that stores preference names and values encrypted,
 * using keys held in the Android Keystore.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class EncryptedPreferences implements PreferenceStore {
    private static final Logger LOG = LoggerFactory.getLogger(EncryptedPreferences.class);

    private static final String DEFAULT_PREFS_NAME = "com.welvelia.android.prefs";

    private static final String PREFIX = "com.dalrera.android.";

    private static final String SUFFIX = ".persistent";

    /**
     * Preference names added by removeKeys, whose files setEnabled and setSyncEnabled clear.
     * Duplicates are kept and the list only grows.
     */
    private final List<String> registeredNames = new ArrayList<>();

    /**
     * Returned by getVersion and compared in equals; the factories set 1 for the legacy strategy
     * and 2 for the modern one.
     */
    private final int version;

    private final Context context;

    private final KeyStore keyStore;

    /**
     * Supplies the keystore aliases, the key spec for each pair and the initialised RSA ciphers;
     * reads and writes here use only the alias for index 0.
     */
    private final KeyCipherStrategy keyProvider;

    /**
     * Only a missing entry returns defaultValue; an entry that exists but fails to decrypt returns
     * null.
     */
    @Nullable
    private byte[] readEncrypted(@NonNull Context context, @NonNull String filename, @NonNull String keyIndex, @Nullable byte[] defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        String enc = pref.getString(encryptName(keyProvider.aliasFor(0), keyIndex), null);
        return enc == null ? defaultValue : decryptBytes(keyProvider.aliasFor(0), enc);
    }

    /**
     * Version 1 store backed by RsaKeyCipherStrategy, usable from API 18.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static PreferenceStore createLegacy(Context context) {
        return new EncryptedPreferences(context, new RsaKeyCipherStrategy(), 1);
    }

    /**
     * Version 2 store backed by KeystoreKeyProvider, which needs API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static PreferenceStore createModern(Context context) {
        return new EncryptedPreferences(context, new KeystoreKeyProvider(), 2);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    private EncryptedPreferences(@NonNull Context context, KeyCipherStrategy keyProvider, int version) {
        // The application context outlives any activity passed in, so holding it does not pin a
        // short-lived context.
        this.context = context.getApplicationContext();
        KeyStore store = null;
        try {
            store = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore has to be loaded, with a null parameter, before its aliases and
            // entries can be read.
            store.load(null);
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
            // the keystore is kept as obtained, or null if it could not be obtained
        }
        this.keyStore = store;
        this.keyProvider = keyProvider;
        this.version = version;
        // Runs after every field is set because generateKeyPair reads keyStore, keyProvider and
        // context; an existing pair is kept.
        generateKeyPair(0);
        generateKeyPair(1);
    }

    /**
     * Reads from the suffixed file; a missing entry parses the default's text, while null from a
     * failed decryption parses as false.
     */
    @Override
    public boolean getBoolean(@NonNull String preferenceName, @NonNull String key, boolean def) {
        return Boolean.parseBoolean(readString(context, prefsName(preferenceName, true), key, Boolean.toString(def)));
    }

    /**
     * Same as getBoolean but against the unsuffixed file.
     */
    @Override
    public boolean hasBooleanValue(@NonNull String preferenceName, @NonNull String key, boolean def) {
        return Boolean.parseBoolean(readString(context, prefsName(preferenceName, false), key, Boolean.toString(def)));
    }

    /**
     * An entry that does not decrypt, or text that is not a decimal long, makes parseLong throw
     * NumberFormatException.
     */
    @Override
    public long getLong(@NonNull String preferenceName, @NonNull String key, long defValue) {
        return Long.parseLong(readString(context, prefsName(preferenceName, true), key, Long.toString(defValue)));
    }

    /**
     * Adds the given preference names to registeredNames; nothing is deleted here, and a null
     * array is ignored.
     */
    @Override
    public void removeKeys(String... keys) {
        if (keys != null) {
            Collections.addAll(registeredNames, keys);
        }
    }

    @Override
    public long getLongFallback(@NonNull String preferenceName, @NonNull String key, long defValue) {
        return Long.parseLong(readString(context, prefsName(preferenceName, false), key, Long.toString(defValue)));
    }

    @Override
    public float getFloat(@NonNull String preferenceName, @NonNull String key, float defValue) {
        return Float.parseFloat(readString(context, prefsName(preferenceName, true), key, Float.toString(defValue)));
    }

    @Override
    public float getFloatFallback(@NonNull String preferenceName, @NonNull String key, float defValue) {
        return Float.parseFloat(readString(context, prefsName(preferenceName, false), key, Float.toString(defValue)));
    }

    /**
     * Writes the value, and the current device id under key plus _dId, both into the suffixed file
     * that getStoredString reads.
     */
    @Override
    public void putString(@NonNull String preferenceName, @NonNull String key, @Nullable String value) {
        updateString(preferenceName, key, value);
        // If the device id cannot be read, null is written, and putString with null removes any
        // earlier id entry.
        updateString(preferenceName, key + "_dId", readDeviceId(context));
    }

    @Override
    public String getString(@NonNull String preferenceName, @NonNull String key) {
        return getStringWithDefault(preferenceName, key, null);
    }

    @Override
    public String getStringWithDefault(@NonNull String preferenceName, @NonNull String key, @Nullable String defValue) {
        return readString(context, prefsName(preferenceName, false), key, defValue);
    }

    @Override
    public String readString(@NonNull String preferenceName, @NonNull String key) {
        return readStringOrDefault(preferenceName, key, null);
    }

    @Override
    public String readStringOrDefault(@NonNull String preferenceName, @NonNull String key, @Nullable String defValue) {
        return readString(context, prefsName(preferenceName, true), key, defValue);
    }

    /**
     * Returns the value only when the id stored beside it matches the current device id, ignoring
     * case: a value saved with id ab12 and read on a device reporting AB12 comes back, but one
     * with no stored id gives defValue.
     */
    @Override
    public String getStoredString(@NonNull String preferenceName, @NonNull String key, @Nullable String defValue) {
        try {
            String value = readStringOrDefault(preferenceName, key, defValue);
            String storedDeviceId = readStringOrDefault(preferenceName, key + "_dId", null);
            String currentDeviceId = readDeviceId(context);
            return (currentDeviceId != null && currentDeviceId.equalsIgnoreCase(storedDeviceId)) ? value : defValue;
        } catch (Exception e) {
            removeFromStringSet(key);
            return defValue;
        }
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    /**
     * Any PreferenceStore with the same version counts as equal, so two stores from createModern
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PreferenceStore && ((PreferenceStore) o).getVersion() == this.getVersion();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Removes the given keys from the unsuffixed file, written to disk asynchronously with apply.
     */
    @Override
    public void storeStrings(@NonNull String preferenceName, @NonNull String... keys) {
        removeApply(context, prefsName(preferenceName, false), keys);
    }

    /**
     * Removes keys from the suffixed file and commits synchronously before returning.
     */
    @Override
    public void addToStringSet(@NonNull String preferenceName, @NonNull String... keys) {
        removeCommit(context, prefsName(preferenceName, true), keys);
    }

    /**
     * Clears the unsuffixed file and, when keep is true, the suffixed one too, both with apply.
     */
    @Override
    public void storeFlag(@NonNull String preferenceName, boolean keep) {
        clearAll(context, prefsName(preferenceName, false));
        if (keep) {
            clearAll(context, prefsName(preferenceName, true));
        }
    }

    @Override
    public void replaceStringSet(@NonNull String preferenceName, @NonNull String... values) {
        removeCommit(context, prefsName(preferenceName, false), values);
    }

    @Override
    public int getInt(@NonNull String preferenceName, @NonNull String key, int defValue) {
        return Integer.parseInt(readString(context, prefsName(preferenceName, false), key, Integer.toString(defValue)));
    }

    @Override
    public int getInteger(@NonNull String preferenceName, @NonNull String key, int defValue) {
        return Integer.parseInt(readString(context, prefsName(preferenceName, true), key, Integer.toString(defValue)));
    }

    /**
     * Removes each value and its _dId companion from the suffixed file, with one apply per value.
     */
    @Override
    public void removeFromStringSet(@NonNull String preferenceName, @NonNull String... values) {
        for (String value : values) {
            overwriteStringSet(preferenceName, value, value + "_dId");
        }
    }

    /**
     * Same removal as removeFromStringSet, but through addToStringSet, so each pair is committed
     * synchronously.
     */
    @Override
    public void clearStringSet(@NonNull String preferenceName, @NonNull String... values) {
        for (String value : values) {
            addToStringSet(preferenceName, value, value + "_dId");
        }
    }

    @Override
    public void overwriteStringSet(@NonNull String preferenceName, @NonNull String... values) {
        removeApply(context, prefsName(preferenceName, true), values);
    }

    /**
     * storeBoolean, putStringIfAbsent, putLong, updateFloat and putInt write the unsuffixed file;
     * the other setters below write the suffixed one.
     */
    @Override
    public void storeBoolean(@NonNull String preferenceName, @NonNull String key, boolean value) {
        writeEncrypted(context, prefsName(preferenceName, false), key, Boolean.toString(value));
    }

    @Override
    public void updateBoolean(@NonNull String preferenceName, @NonNull String key, boolean value) {
        writeEncrypted(context, prefsName(preferenceName, true), key, Boolean.toString(value));
    }

    @Override
    public void updateString(@NonNull String preferenceName, @NonNull String keyIndex, @Nullable String inStrValue) {
        writeEncrypted(context, prefsName(preferenceName, true), keyIndex, inStrValue);
    }

    /**
     * Writes whatever is passed and replaces an existing entry; a null value removes the entry.
     */
    @Override
    public void putStringIfAbsent(@NonNull String preferenceName, @NonNull String keyIndex, @Nullable String inStrValue) {
        writeEncrypted(context, prefsName(preferenceName, false), keyIndex, inStrValue);
    }

    @Override
    public void putIntValue(@NonNull String preferenceName, @NonNull String keyIndex, int inIntValue) {
        writeEncrypted(context, prefsName(preferenceName, true), keyIndex, Integer.toString(inIntValue));
    }

    @Override
    public void putLong(@NonNull String preferenceName, @NonNull String keyIndex, long inLongValue) {
        writeEncrypted(context, prefsName(preferenceName, false), keyIndex, Long.toString(inLongValue));
    }

    @Override
    public void updateLong(@NonNull String preferenceName, @NonNull String keyIndex, long inLongValue) {
        writeEncrypted(context, prefsName(preferenceName, true), keyIndex, Long.toString(inLongValue));
    }

    @Override
    public void putFloat(@NonNull String preferenceName, @NonNull String keyIndex, float inLongValue) {
        writeEncrypted(context, prefsName(preferenceName, true), keyIndex, Float.toString(inLongValue));
    }

    @Override
    public void updateFloat(@NonNull String preferenceName, @NonNull String keyIndex, float inFloatValue) {
        writeEncrypted(context, prefsName(preferenceName, false), keyIndex, Float.toString(inFloatValue));
    }

    @Override
    public void putInt(@NonNull String preferenceName, @NonNull String keyIndex, int inIntValue) {
        writeEncrypted(context, prefsName(preferenceName, false), keyIndex, Integer.toString(inIntValue));
    }

    /**
     * For each registered name, clears the unsuffixed file and, if accessable is true, the
     * suffixed one, committing each clear synchronously.
     */
    @Override
    public void setEnabled(boolean accessable) {
        for (String preferenceName : registeredNames) {
            clearPrefs(context, prefsName(preferenceName, false));
            if (accessable) {
                clearPrefs(context, prefsName(preferenceName, true));
            }
        }
    }

    @Override
    public void setBoolean(@NonNull String key, boolean value) {
        // Treats key as a preference name: its unsuffixed file is cleared, and the suffixed one
        // too when value is true.
        clearPrefs(context, prefsName(key, false));
        if (value) {
            clearPrefs(context, prefsName(key, true));
        }
    }

    /**
     * Same clearing as setEnabled but with apply, so files are emptied in memory at once and
     * written to disk in the background.
     */
    @Override
    public void setSyncEnabled(boolean enabled) {
        for (String preferenceName : registeredNames) {
            clearAll(context, prefsName(preferenceName, false));
            if (enabled) {
                clearAll(context, prefsName(preferenceName, true));
            }
        }
    }

    /**
     * Byte counterpart of writeEncrypted: the bytes are encrypted as given, with no string
     * conversion.
     */
    @SuppressLint("CommitPrefEdits")
    private void writeBytes(@NonNull Context context, @NonNull String filename, @NonNull String keyIndex, @Nullable byte[] inStrValue) {
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        prefEdit.putString(encryptName(keyProvider.aliasFor(0), keyIndex), encryptValue(keyProvider.aliasFor(0), inStrValue));
        prefEdit.apply();
    }

    @Override
    @Nullable
    public byte[] getBytes(@NonNull String prefName, @NonNull String key, @Nullable byte[] def) {
        return readEncrypted(context, prefsName(prefName, true), key, def);
    }

    @Override
    public void putBytes(@NonNull String prefName, @NonNull String key, @Nullable byte[] value) {
        writeBytes(context, prefsName(prefName, true), key, value);
    }

    @Nullable
    private String encryptValue(@NonNull String path, @Nullable byte[] value) {
        // A null value yields null, which makes the caller's putString remove the entry; any
        // exception inside, such as a null keystore or a missing alias, also yields null.
        return value == null ? null : trySilently(() -> {
            // Only a private key entry carries the certificate whose public key does the
            // encrypting.
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(path, null);
            PublicKey publicKey = entry.getCertificate().getPublicKey();
            Cipher cipher = keyProvider.encrypt(publicKey);
            // A value longer than one RSA block (the key size less 11 bytes of padding) is
            // encrypted block by block and the blocks joined; a shorter one gives one block as
            // before.
            int block = ((RSAKey) publicKey).getModulus().bitLength() / 8 - 11;
            // With a 2048-bit key the block is 256 - 11 = 245 bytes, so a 300-byte value becomes
            // two 256-byte cipher blocks, 512 bytes before Base64.
            return Base64.encodeToString(doFinalByBlocks(cipher, value, block), Base64.DEFAULT);
        });
    }

    /**
     * Runs the cipher over each block of the input in turn and joins the results; an input of one
     * block or less gives one doFinal, as a plain call would.
     */
    private static byte[] doFinalByBlocks(Cipher cipher, byte[] input, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        // The do-while runs at least once, so an empty input still gets one doFinal of zero bytes;
        // block must be positive or the offset never advances.
        do {
            // The last slice is trimmed to what is left: 300 bytes with block 245 gives slices of
            // 245 and 55. A Cipher returns to its initialised state after doFinal, so one instance
            // serves every slice.
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
            offset += block;
        } while (offset < input.length);
        return out.toByteArray();
    }

    /**
     * Null-default overload used by the cipher and name helpers.
     */
    @Nullable
    private static <T> T trySilently(Callable<T> task) {
        return trySilently(task, null);
    }

    /**
     * Catches every Exception from the task, checked or unchecked, and returns defValue; Errors
     * still propagate.
     */
    @Nullable
    private static <T> T trySilently(Callable<T> task, @Nullable T defValue) {
        try {
            return task.call();
        } catch (Exception e) { //NOPMD - that's the way if we want to suppress any exception
            return defValue;
        }
    }

    /**
     * Both the key name and the value are encrypted under the index 0 alias; value bytes use the
     * platform default charset, which readString decodes with the same charset.
     */
    private void writeEncrypted(@NonNull Context context, @NonNull String prefName, @NonNull String key, @Nullable String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor prefEdit = sharedPreferences.edit();
        prefEdit.putString(encryptName(keyProvider.aliasFor(0), key), encryptValue(keyProvider.aliasFor(0), value == null ? null : value.getBytes()));
        prefEdit.apply();
    }

    @Nullable
    private String readString(@NonNull Context context, @NonNull String filename, @NonNull String keyIndex, @Nullable String value) {
        // The default becomes bytes so readEncrypted can hand it back unchanged on a missing
        // entry; a null default stays null.
        byte[] def = value == null ? null : value.getBytes();
        byte[] dec = readEncrypted(context, filename, keyIndex, def);
        return dec == null ? null : new String(dec);
    }

    /**
     * Empties the whole file with apply.
     */
    @SuppressLint("CommitPrefEdits")
    private static void clearAll(@NonNull Context context, @NonNull String filename) {
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        prefEdit.clear();
        prefEdit.apply();
    }

    /**
     * Same as clearAll but with commit, so the disk write finishes before returning.
     */
    @SuppressLint("ApplySharedPref")
    private static void clearPrefs(@NonNull Context context, String prefsName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Each key name is encrypted as writeEncrypted does, so only entries whose encrypted name
     * matches exactly are removed.
     */
    @SuppressLint("ApplySharedPref")
    private void removeCommit(@NonNull Context context, @NonNull String filename, @NonNull String... keyIndexes) {
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        for (String keyIndex : keyIndexes) {
            prefEdit.remove(encryptName(keyProvider.aliasFor(0), keyIndex));
        }
        prefEdit.commit();
    }

    @SuppressLint("CommitPrefEdits")
    private void removeApply(@NonNull Context context, @NonNull String filename, @NonNull String... keyIndexes) {
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        for (String keyIndexe : keyIndexes) {
            prefEdit.remove(encryptName(keyProvider.aliasFor(0), keyIndexe));
        }
        prefEdit.apply();
    }

    @NonNull
    @Override
    public Set<String> getStringSetOrEmpty(@NonNull String preferenceName) {
        return keysOf(context, prefsName(preferenceName, true));
    }

    @NonNull
    @Override
    public Set<String> getStringSet(@NonNull String preferenceName) {
        return keysOf(context, prefsName(preferenceName, false));
    }

    /**
     * Returns the decrypted names of the entries in the file, not their values; names that fail to
     * decrypt are left out, and an empty file gives an empty set.
     */
    @NonNull
    private Set<String> keysOf(@NonNull Context context, @NonNull String preferencesName) {
        Set<String> strings = new HashSet<>();
        SharedPreferences s = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if (s != null) {
            Map<String, ?> all = s.getAll();
            if (all != null) {
                for (String key : all.keySet()) {
                    // Stored keys are encrypted names, so they go through decryptValue with the
                    // same alias encryptName used.
                    String value = decryptValue(keyProvider.aliasFor(0), key);
                    if (value != null) {
                        strings.add(value);
                    }
                }
            }
        }
        return strings;
    }

    /**
     * Inverse of encryptValue; any failure, including bad Base64 or a wrong key, returns null.
     */
    @Nullable
    private byte[] decryptBytes(@NonNull String path, @NonNull String encryptedKey) {
        return trySilently(() -> {
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(path, null);
            PrivateKey privateKey = entry.getPrivateKey();
            Cipher cipher = keyProvider.decrypt(privateKey);
            // Each block of the key size decrypts on its own; a value stored as one block reads
            // as before.
            byte[] encrypted = Base64.decode(encryptedKey, Base64.DEFAULT);
            // Ciphertext blocks are the full modulus size with no padding allowance, 256 bytes for
            // a 2048-bit key, matching the blocks encryptValue wrote.
            int block = ((RSAKey) entry.getCertificate().getPublicKey()).getModulus().bitLength() / 8;
            return doFinalByBlocks(cipher, encrypted, block);
        });
    }

    /**
     * An empty path or null input gives null, and an empty input gives an empty string without
     * calling AesCrypto.
     */
    @Nullable
    private static String decryptValue(@NonNull String path, @Nullable String encryptedKey) {
        if (path.length() > 0 && encryptedKey != null) {
            if (encryptedKey.length() > 0) {
                return trySilently(() -> AesCrypto.decryptWithDefaultKey(path, encryptedKey));
            } else {
                return "";
            }
        } else {
            return null;
        }
    }

    /**
     * Gives null for an empty path or null name and an empty string for an empty name; otherwise
     * the AesCrypto result, or null on failure. Reads, writes and removals find an entry only if
     * this returns the same text for the same name each time.
     */
    @Nullable
    private static String encryptName(@NonNull String path, @Nullable String name) {
        if (path.length() > 0 && name != null) {
            if (name.length() > 0) {
                return trySilently(() -> AesCrypto.encryptWithDefaultKey(path, name.getBytes()));
            } else {
                return "";
            }
        } else {
            return null;
        }
    }

    /**
     * A null or empty name maps to the default file, any other name to PREFIX plus the name;
     * deviceId true appends SUFFIX, so name settings gives PREFIX + settings and PREFIX + settings
     * + SUFFIX.
     */
    private String prefsName(@NonNull String name, boolean deviceId) {
        String endName = (TextUtils.isEmpty(name)) ? DEFAULT_PREFS_NAME : PREFIX + name;
        return deviceId ? endName + SUFFIX : endName;
    }


    /**
     * Returns null after two PrefsException failures; other exceptions from DeviceIds are not
     * caught here.
     */
    @Nullable
    private static String readDeviceId(@NonNull Context context) {
        String deviceId;
        try {
            deviceId = DeviceIds.getDeviceId(context);
        } catch (PrefsException e) {
            // one retry before giving up
            try {
                deviceId = DeviceIds.getDeviceId(context);
            } catch (PrefsException e2) {
                deviceId = null;
            }
        }
        return deviceId;
    }

    /**
     * Creates an RSA pair in the Android keystore under the alias for type, from the strategy's
     * key spec, only when that alias is absent. A null keyStore makes containsAlias throw, so no
     * pair is made and later encryption returns null.
     */
    private void generateKeyPair(int type) {
        try {
            String mainKey = keyProvider.aliasFor(type);
            if (!keyStore.containsAlias(mainKey)) {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                keyPairGenerator.initialize(keyProvider.createKeySpec(context, type));
                keyPairGenerator.generateKeyPair();
            }
        } catch (Exception e) {
            // key generation failures are ignored
        }
    }
}
