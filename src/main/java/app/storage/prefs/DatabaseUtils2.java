/*
 * Handles passwords and files for app databases: getPassword returns a per-identifier password
 * read from CacheRegistry, generating and storing a random printable-ASCII one on first use, and
 * deleteDatabase removes a database file along with its journal.
 */
package app.storage.prefs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;

import app.cache.CacheRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DatabaseUtils2 {

    private final static String CHARSET_NAME = "UTF-8";
    private final static int MIN_LENGTH = 10;
    private final static int MAX_LENGTH = 20;
    private final static int ASCII_MIN = 33;                        // !"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\]^_`abcdefghijklmnopqrstuvwxyz{|}~
    private final static int ASCII_MAX = 126;

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseUtils2.class);

    /**
     * Deletes a database file and its journal from the application's databases directory.
     */
    public static void deleteDatabase(@NonNull Context context, @NonNull String databaseName) {
        final File path = new File(context.getApplicationInfo().dataDir + "/databases");
        final File dbPath = new File(path, databaseName);
        // Delete results are ignored, so a file that cannot be removed raises no error.
        final File dbShm = new File(path, databaseName + "-journal");

        // Delete the database file, then its journal if present
        //noinspection ResultOfMethodCallIgnored
        dbPath.delete();
        if (dbShm.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dbShm.delete();
        }
    }

    /**
     * Retrieving or creating database password from store
     *
     * @param context    a context
     * @param scope      a scope
     * @param identifier identifier of password in store.
     * @return password as a char array
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static char[] getPassword(@NonNull Context context, @NonNull String scope, @NonNull String identifier) {
        byte[] password = CacheRegistry.getService(context).getBytes(scope, identifier, null);

        if (password != null) {
            return toChars(password);
        }

        password = generatePassword();

        // Storing the new bytes makes later calls with the same scope and identifier return the
        // same password.
        CacheRegistry.getService(context).putBytes(scope, identifier, password);

        return toChars(password);
    }

    @NonNull
    private static byte[] generatePassword() {
        final SecureRandom random = new SecureRandom();
        // Length is 10 plus the floor of a random fraction of 10, so 10 to 19 bytes.
        final byte[] result = new byte[(int) (random.nextDouble() * MIN_LENGTH) + MIN_LENGTH];
        for (int i = 0; i < result.length; i++) {
            // Each byte is floor(33 + r * 93) with r below 1, so values run from 33 to 125; for
            // example r = 0.5 gives 79, the letter 'O'.
            result[i] = (byte) (int) (random.nextDouble() * (ASCII_MAX - ASCII_MIN) + ASCII_MIN);
        }
        return result;
    }

    @NonNull
    private static char[] toChars(@NonNull final byte[] arr) {
        final ByteBuffer buffer = ByteBuffer.wrap(arr);
        // Generated bytes are ASCII, so each maps to one char; Charset.decode replaces malformed
        // UTF-8 in stored bytes instead of rejecting it.
        final CharBuffer cbuf = Charset.forName(CHARSET_NAME).decode(buffer);
        // limit() is the number of decoded chars, which can be smaller than the byte count for
        // multibyte UTF-8.
        final char[] rst = new char[cbuf.limit()];
        cbuf.get(rst);
        return rst;
    }

}
