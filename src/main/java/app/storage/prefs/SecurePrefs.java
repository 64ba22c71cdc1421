/*
 * Reads typed values from a named SharedPreferences file in which both entry names and values are
 * stored AES-encrypted as text. getRawString encrypts the plain key with the key material from
 * DescendingDigits.getDecimalDigits() and looks up that name. The typed getters then decrypt the
 * stored text with getHexDigits() and parse it. Each key material is cycled to 16 bytes by
 * expandKey and used with the provider's default "AES" Cipher. encrypt and decrypt catch every
 * exception: decrypt then returns null and encrypt returns its input unchanged.
 */
package app.storage.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurePrefs {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(SecurePrefs.class);

    /**
     * Empty data returns "" without touching the cipher. Any failure, such as malformed text, the
     * wrong key material or bad padding, returns null instead of throwing, so every caller has to
     * handle null.
     */
    @VisibleForTesting
    public static String decrypt(@NonNull String key, @NonNull String data) {
        if (data.length() <= 0) {
            return "";
        } else {
            try {
                return decryptPayload(key, data);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Null stays null and "" stays "". If encryption throws, the plain data comes back unchanged.
     * That happens, for example, when the key is empty and expandKey returns null. So a non-null
     * result is not always ciphertext.
     */
    public static String encrypt(String key, String data) {
        if (data == null) {
            return null;
        } else {
            try {
                return data.length() <= 0 ? "" : encryptPayload(key, data);
            } catch (Exception ex) {
                return data;
            }
        }
    }

    private static String encryptPayload(String key, String data) throws Exception {
        // Both strings go through String.getBytes() with the default charset, and decryptPayload
        // rebuilds text with new String using the same charset, so a round trip gives back the
        // original text.
        byte[] e = aesEncrypt(expandKey(key.getBytes()), data.getBytes());
        return AesCrypto.bytesToHex(e);
    }

    @SuppressLint("TrulyRandom")
    private static byte[] aesEncrypt(byte[] key, byte[] data) throws Exception {
        SecretKeySpec skey = new SecretKeySpec(key, "AES");
        // No IV or mode is passed, so aesDecrypt must use this same "AES" transformation string
        // for stored values to decrypt.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skey);
        return cipher.doFinal(data);
    }

    private static String decryptPayload(@NonNull String key, @Nullable String data) throws Exception {
        // A null or malformed data string makes hexToBytes or the cipher throw, and decrypt turns
        // that into null.
        byte[] c = aesDecrypt(expandKey(key.getBytes()), AesCrypto.hexToBytes(data));
        return new String(c);
    }

    /**
     * 读取布尔选项
     * @param context 上下文
     * @param prefsFile 选项文件名
     * @param key 键
     * @param defValue 值 - 如果此属性不存在，则要返回什么值
     * @return 选项值，在项不存在时返回默认值
     */
    public static boolean getBoolean(Context context, String prefsFile, String key, boolean defValue) {
        String rawValue = null;
        rawValue = getRawString(context, prefsFile, key);
        if (rawValue == null) {
            return defValue;
        }
        // Boolean.valueOf gives true only for "true" in any case. Any other text, including a null
        // from a failed decrypt, gives false rather than defValue.
        return Boolean.valueOf(decrypt(DescendingDigits.getHexDigits(), rawValue));
    }

    /**
     * 读取字符串选项
     * @param context 上下文
     * @param prefsFile 选项文件名
     * @param key 键
     * @return 选项值，在项不存在时返回 null
     */
    public static String getString(Context context, String prefsFile, String key) {
        String rawValue = null;
        rawValue = getRawString(context, prefsFile, key);
        if (rawValue == null) {
            return null;
        }
        // Null here means either that the entry is absent or that decryption failed; callers
        // cannot tell the two apart.
        return decrypt(DescendingDigits.getHexDigits(), rawValue);
    }


    public static float getFloat(Context context, String prefsFile, String key, float defValue) {
        String rawValue = null;
        rawValue = getRawString(context, prefsFile, key);
        if (rawValue == null) {
            return defValue;
        }
        // defValue applies only when the entry is missing. A failed decrypt makes Float.valueOf
        // throw NullPointerException, and non-numeric text makes it throw NumberFormatException.
        return Float.valueOf(decrypt(DescendingDigits.getHexDigits(), rawValue));
    }

    public static long getLong(Context context, String prefsFile, String key, long defValue) {
        String rawValue = null;
        rawValue = getRawString(context, prefsFile, key);
        if (rawValue == null) {
            return defValue;
        }
        // Long.parseLong throws NumberFormatException for both a null decrypt result and
        // non-numeric text.
        return Long.parseLong(decrypt(DescendingDigits.getHexDigits(), rawValue));
    }

    /**
     * 将密钥内容循环扩展为 AES 128 位密钥
     * @param key 密钥内容
     * @return 扩展后的密钥，内容为空时返回 null
     */
    @Nullable
    private static byte[] expandKey(@Nullable byte[] key) {
        if (key != null) {
            if (key.length <= 0) {
                return null;
            } else {
                // Bytes are repeated cyclically. With a 5-byte key b0..b4, positions 0..15 get b0
                // b1 b2 b3 b4 b0 ... and position 15 takes 15 % 5 = 0, which is b0. With a 20-byte
                // key, bytes 16 to 19 are dropped.
                int dl = key.length;
                byte[] expandedKey = new byte[16];

                for (int idx = 0; idx < 16; ++idx) {
                    byte b = key[idx % dl];
                    expandedKey[idx] = b;
                }

                return expandedKey;
            }
        } else {
            return null;
        }
    }

    private static byte[] aesDecrypt(@Nullable byte[] key, byte[] data) throws Exception {
        // A null key from expandKey makes SecretKeySpec throw IllegalArgumentException, which
        // decrypt catches.
        SecretKeySpec skey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skey);
        byte[] c = cipher.doFinal(data);
        return c;
    }

    private static String getRawString(Context context, String prefsFile, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        // The lookup succeeds only because encrypt gives the same output for the same key and key
        // material on every call. If encryption falls back to the plain key, that plain name is
        // looked up instead.
        key = encrypt(DescendingDigits.getDecimalDigits(), key);
        return preferences.getString(key, (String) null);
    }

    public static int getInt(Context context, String prefsFile, String key, int defValue) {
        String rawValue = null;
        rawValue = getRawString(context, prefsFile, key);
        if (rawValue == null) {
            return defValue;
        }
        // Like getLong, this throws NumberFormatException when decryption fails or the text is not
        // an integer.
        return Integer.parseInt(decrypt(DescendingDigits.getHexDigits(), rawValue));
    }

}
