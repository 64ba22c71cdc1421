/*
 * Encrypts and decrypts bytes with AES in CTR mode, keyed by a password repeated or cut to 16
 * bytes, and carries the results as uppercase hex. There are two formats: the random-IV form
 * appends the 16-byte IV as 32 hex chars after the ciphertext, while the default-key form uses the
 * fixed 16 bytes from defaultKey as the IV and stores ciphertext only. Decryption strips a
 * trailing pad-count byte when the plaintext looks padded.
 */
package app.storage.prefs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesCrypto {
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private static final int BLOCK_SIZE = 16;

    public static final Logger LOG = LoggerFactory.getLogger(AesCrypto.class);

    private AesCrypto() {

    }

    /**
     * Returns the same 16 bytes on every call; the WithDefaultKey methods pass them as the CTR IV,
     * so data they encrypt can only be read back through them.
     */
    private static byte[] defaultKey() {
        byte[] key = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            key[i] = (byte) (117 - i * 2);
        }
        return key;
    }

    @NonNull
    static String encryptWithRandomIv(@NonNull String password, @NonNull byte[] data) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[BLOCK_SIZE]; //create 128 bit (16 bytes)
        random.nextBytes(iv);
        // Output is hex ciphertext followed by 32 hex chars of IV; 5 data bytes give 10 + 32 = 42
        // chars. CTR adds no padding, so ciphertext length equals data length.
        return encryptToHex(password, iv, data) + bytesToHex(iv);
    }

    @NonNull
    static byte[] decryptHexToBytes(@NonNull String password, @Nullable String hexData) throws Exception {
        // Fewer than 32 chars cannot hold an IV and are rejected; exactly 32 means an IV with
        // empty ciphertext, returned as empty without decrypting.
        if (hexData == null || hexData.length() < BLOCK_SIZE * 2) {
            throw new IllegalArgumentException();
        } else if (hexData.length() == BLOCK_SIZE * 2) {
            return new byte[0];
        }
        // Splits the trailing 32 hex chars off as the IV, mirroring the layout written by
        // encryptWithRandomIv.
        String encryptedData = hexData.substring(0, hexData.length() - BLOCK_SIZE * 2);
        byte[] iv = hexToBytes(hexData.substring(hexData.length() - BLOCK_SIZE * 2, hexData.length()));
        return decryptToBytes(password, iv, encryptedData);
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static byte[] decryptWithDefaultKeyToBytes(@NonNull String password, @Nullable String hexData) throws Exception {
        return decryptToBytes(password, defaultKey(), hexData);
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static String encryptWithDefaultKey(@NonNull String password, @NonNull byte[] data) throws Exception {
        return encryptToHex(password, defaultKey(), data);
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static String decryptWithDefaultKey(@NonNull String password, @Nullable String hexData) throws Exception {
        return decryptToString(password, defaultKey(), hexData);
    }

    /**
     * Same layout and length rules as decryptHexToBytes, but the plaintext is returned as a
     * string.
     */
    @NonNull
    static String decryptString(@NonNull String password, @Nullable String hexData) throws Exception {
        if (hexData == null || hexData.length() < BLOCK_SIZE * 2) {
            throw new IllegalArgumentException();
        } else if (hexData.length() == BLOCK_SIZE * 2) {
            return "";
        }
        String encryptedData = hexData.substring(0, hexData.length() - BLOCK_SIZE * 2);
        byte[] iv = hexToBytes(hexData.substring(hexData.length() - BLOCK_SIZE * 2, hexData.length()));
        return decryptToString(password, iv, encryptedData);
    }

    @NonNull
    private static String encryptToHex(@NonNull String password, @NonNull byte[] iv, @NonNull byte[] data) throws Exception {
        // String.getBytes uses the platform default charset; an empty password makes expandKey
        // return null, which SecretKeySpec rejects with IllegalArgumentException.
        byte[] key = expandKey(password.getBytes());
        byte[] encryptedData = aesCtrEncrypt(key, data, iv);
        return bytesToHex(encryptedData);
    }

    @NonNull
    private static String decryptToString(@NonNull String password, @NonNull byte[] iv, @Nullable String hexData) throws Exception {
        byte[] bytes = decryptToBytes(password, iv, hexData);
        // The bytes are decoded with the platform default charset.
        return new String(bytes, 0, bytes.length);
    }

    private static byte[] expandKey(byte[] inkey) {
        if (inkey == null || inkey.length <= 0) {
            return null;
        }
        final int keyLen = inkey.length;
        byte[] outKey = new byte[BLOCK_SIZE];
        // Expand key to BLOCK_SIZE bytes or truncate to BLOCK_SIZE bytes.
        for (int i = 0; i < BLOCK_SIZE; i++) {
            // Repeats short keys cyclically and truncates long ones; the 3-byte password "abc"
            // becomes "abcabcabcabcabca".
            outKey[i] = inkey[i % keyLen];
        }
        return outKey;
    }

    @NonNull
    private static byte[] decryptToBytes(@NonNull String password, @NonNull byte[] iv, @Nullable String hexData) throws Exception {
        byte[] decrypted = aesCtrDecrypt(expandKey(password.getBytes()), hexToBytes(hexData), iv);
        // The last byte counts as a pad length only when it is 0 to 8 and the length is a multiple
        // of 8; for example 16 bytes ending in 3 return the first 13, while 13 bytes ending in 3
        // are kept whole.
        byte padding = decrypted[decrypted.length - 1];
        if (padding < 0 || padding > 8 || decrypted.length % 8 != 0) {
            padding = 0; //there is no padding
        }
        return Arrays.copyOf(decrypted, decrypted.length - padding);
    }

    private static byte[] aesCtrDecrypt(byte[] key, byte[] data, byte[] iv) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // NoPadding works with CTR for any length, because CTR turns AES into a key stream XORed
        // with the data.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] aesCtrEncrypt(byte[] key, byte[] data, byte[] iv) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    public static byte[] hexToBytes(@Nullable String in) {
        byte[] out = null;
        if (in != null && in.length() > 0) {
            out = new byte[in.length() / 2];
            for (int i = 0; i < out.length; i++) {
                // Reads two hex chars per byte, so an odd-length input drops its last char; "FF"
                // parses to 255 and byteValue gives -1. A non-hex pair throws
                // NumberFormatException, and null or empty input returns null.
                out[i] = Integer.valueOf(in.substring(i * 2, i * 2 + 2), 16).byteValue();

            }
        }
        return out;
    }

    public static String bytesToHex(byte[] in) {
        if (in == null) {
            return "";
        }
        final StringBuffer result = new StringBuffer(2 * in.length);
        for (byte aB : in) {
            appendHexByte(result, aB);
        }
        return result.toString();
    }

    private static void appendHexByte(StringBuffer result, byte b) {
        // The shift sign-extends negative bytes, so the 0x0f mask is needed; -1 yields "FF".
        result.append(HEX_DIGITS.charAt((b >> 4) & 0x0f)).append(HEX_DIGITS.charAt(b & 0x0f));
    }
}
