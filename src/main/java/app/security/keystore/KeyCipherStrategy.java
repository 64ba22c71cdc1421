package app.security.keystore;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

/**
 * Implementations build keystore key specs and hand out ciphers already initialized for one
 * direction; callers use the returned cipher directly.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public interface KeyCipherStrategy {

    /**
     * Source retention only: the mode values are checked by lint, and at runtime they are plain
     * ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CipherMode {
        int MODE_PRIMARY = 0;
        int MODE_FALLBACK = 1;
    }

    /**
     * generate a new parameter specification
     *
     * @param context       android context
     * @param cipherMode    cipher mode
     * @return algorithm parameter
     */
    AlgorithmParameterSpec createKeySpec(@NonNull Context context, @CipherMode int cipherMode);

    /**
     * Create a cipher initialized for encryption with a key
     *
     * @param key key to encrypt with
     * @return the cipher in encrypt mode
     */
    Cipher encrypt(Key key) throws Exception;

    /**
     * Create a cipher initialized for decryption with a key
     *
     * @param key key to decrypt with
     * @return the cipher in decrypt mode
     */
    Cipher decrypt(Key key) throws Exception;

    /**
     * get the alias for keystore
     *
     * @param cipherMode mode to be used
     * @return the alias for the key
     */
    String aliasFor(@CipherMode int cipherMode);
}
