/*
 * Implements the key strategy with RSA in ECB mode and PKCS#1 padding. createKeySpec describes a
 * self-signed key pair to be generated under the alias, and encrypt and decrypt each return a new
 * Cipher initialized with the given key. Every cipher mode maps to the same alias, so the primary
 * and fallback modes share one key entry.
 */
package app.security.keystore;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.math.BigInteger;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class RsaKeyCipherStrategy implements KeyCipherStrategy {

    private static final String ALIAS = "key_alias_v18_common";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public AlgorithmParameterSpec createKeySpec(@NonNull Context context, @CipherMode int cipherMode) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        // The certificate is valid from now until ten years from now; for example, a key created
        // in year N expires in year N+10.
        end.add(Calendar.YEAR, 10);

        KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(aliasFor(cipherMode))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .setSubject(new X500Principal("CN=" + aliasFor(cipherMode)));

        return builder.build();
    }

    @Override
    public Cipher encrypt(Key key) throws Exception {
        Cipher input = Cipher.getInstance(TRANSFORMATION);
        input.init(Cipher.ENCRYPT_MODE, key);
        return input;
    }

    /**
     * Returns an uninitialized cipher, so the caller must call init before using it.
     */
    public Cipher getCipher() throws Exception {
        return Cipher.getInstance(TRANSFORMATION);
    }

    @Override
    public Cipher decrypt(Key key) throws Exception {
        Cipher output = Cipher.getInstance(TRANSFORMATION);
        output.init(Cipher.DECRYPT_MODE, key);
        return output;
    }

    @Override
    public String aliasFor(@CipherMode int cipherMode) {
        return ALIAS;
    }

}
