/*
 * Supplies the RSA key generation spec and the ciphers for the keystore strategy on API 23 and up.
 * createKeySpec names the key by the alias of the mode, and encrypt and decrypt each return a new
 * Cipher already initialised with the key they are given.
 */
package app.security.keystore;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

/**
 * RSA strategy using the KeyGenParameterSpec builder of API 23; each cipher mode has its own
 * alias.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class KeystoreKeyProvider implements KeyCipherStrategy {

    private static final String ALIAS_PRIMARY = "key_alias_v23_common";
    private static final String ALIAS_FALLBACK = "key_alias_v23_common_fallback";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    @Override
    public AlgorithmParameterSpec createKeySpec(@NonNull Context context, @CipherMode int cipherMode) {
        // Purposes and padding here must match TRANSFORMATION, since the keystore refuses to use a
        // key with a padding it was not generated for.
        return new KeyGenParameterSpec.Builder(aliasFor(cipherMode),
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build();
    }

    @Override
    public Cipher encrypt(Key key) throws Exception {
        Cipher input = Cipher.getInstance(TRANSFORMATION);
        input.init(Cipher.ENCRYPT_MODE, key);
        return input;
    }

    @Override
    public Cipher decrypt(Key key) throws Exception {
        Cipher output = Cipher.getInstance(TRANSFORMATION);
        output.init(Cipher.DECRYPT_MODE, key);
        return output;
    }

    @Override
    public String aliasFor(@CipherMode int cipherMode) {
        // Every mode other than MODE_FALLBACK maps to the primary alias.
        return cipherMode == CipherMode.MODE_FALLBACK ? ALIAS_FALLBACK : ALIAS_PRIMARY;
    }
}
