/*
 * Static helper base for configuration holders; decryptValue is reachable only from subclasses and
 * this package, and every call ends in UnsupportedOperationException.
 */
package lib.core.common.services.security.crypto;

/**
 * Base of the configuration holders that keep their values as ciphertext.
 * No decoder is held here: decryptValue always fails, so a caller falls back on its own default.
 */
public abstract class EncryptedConfig {

    protected static String decryptValue(String data) throws Exception {
        throw new UnsupportedOperationException("No decoder for encrypted configuration values");
    }
}
