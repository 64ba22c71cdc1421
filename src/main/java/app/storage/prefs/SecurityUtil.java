/*
 * Static helpers that turn AesCrypto text back into data using a fixed key string. Each returns
 * null for null input and an empty result for empty input before AesCrypto is called.
 */
package app.storage.prefs;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class SecurityUtil {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(SecurityUtil.class);

    /**
     * Empty body; calling it has no effect.
     */
    public static void initialize() {

    }

    protected static char[] decryptChars(String data) throws Exception {
        if (data == null) {
            return null;
        } else if (data.length() <= 0) {
            return new char[0];
        } else {
            String key = "SecurityManager";
            byte[] decryptedBytes = AesCrypto.decryptHexToBytes(key, data);
            ByteBuffer bb = ByteBuffer.wrap(decryptedBytes);
            // ISO-8859-1 maps each byte to exactly one char, so the decrypted bytes come back as
            // chars one for one.
            CharBuffer cb = Charset.forName("ISO-8859-1").decode(bb);
            return cb.array();
        }
    }

    protected static String decryptValue(String data) throws Exception {
        if (data == null) {
            return null;
        } else if (data.length() <= 0) {
            return "";
        } else {
            String key = "SecurityManager";
            return AesCrypto.decryptString(key, data);
        }
    }

    /**
     * Passes the default-charset bytes of data and the fixed key to AesCrypto.encryptWithRandomIv
     * and returns that string.
     */
    protected static String decryptBytes(String data) throws Exception {
        if (data == null) {
            return null;
        } else if (data.length() <= 0) {
            return "";
        } else {
            String key = "SecurityManager";
            byte[] dataBytes = data.getBytes();
            return AesCrypto.encryptWithRandomIv(key, dataBytes);
        }
    }

    /**
     * Computes and discards the hash. A null value throws NullPointerException, which is caught,
     * and null is returned in every case.
     */
    public static String checkHash(String value) {
        try {
            value.hashCode();
        } catch (Exception e) {
        }

        return null;
    }

}
