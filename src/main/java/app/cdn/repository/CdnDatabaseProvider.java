package app.cdn.repository;

import android.arch.persistence.room.Room;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.commonsware.cwac.saferoom.SafeHelperFactory;

import com.dalrera.android.services.core.sfr.database.CdnDatabase;

import app.cache.CacheConfig;
import app.storage.prefs.DatabaseUtils2;
import app.lifecycle.VersionUpgradeChecker;
import app.config.ApiKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database Provider for CDN Data.
 */
public class CdnDatabaseProvider {

    private static final Logger logger = LoggerFactory.getLogger(CdnDatabaseProvider.class);

    /**
     * The database name under which the database is created.
     */
    private static final String DATABASE_NAME = "cdn-sr.db";

    /**
     * The name space under which the database password is stored.
     */
    private static final String PREFS_NAMESPACE = "services.core.sfr";

    /**
     * The key of the database password.
     */
    private static final String PASSWORD_KEY = "db_pw";

    private static final String MIGRATION_KEY = "database.migration";

    /**
     * Application components.
     */
    public final CacheConfig appComponents;

    /**
     * Indicates if the database is encrypted.
     */
    private final boolean encrypted;

    /**
     * Database object.
     */
    private CdnDatabase database;

    /**
     * Default constructor.
     *
     * @param appComponents Application components.
     * @param encrypted     True if encrypted, false otherwise.
     */
    public CdnDatabaseProvider(@NonNull CacheConfig appComponents, boolean encrypted) {
        this.appComponents = appComponents;
        this.encrypted = encrypted;
    }

    /**
     * Indicate if the database needs the cipher migration.
     *
     * @return true for database migration, false otherwise
     */
    private boolean needsMigration() {
        // Migration is needed only when the stored version list for MIGRATION_KEY includes the
        // current version.
        return VersionUpgradeChecker.getNewerVersions(appComponents.context, PREFS_NAMESPACE, MIGRATION_KEY)
                .contains(VersionUpgradeChecker.CURRENT_VERSION);
    }

    /**
     * Open database in background thread (if not already opened).
     */
    public void openAsync() {
        this.appComponents.executors.getDiskExecutor().execute(() -> this.openDatabase(true));
    }

    /**
     * Open database and get the database Password
     *
     * @param retry is true this method will handle error and retry a once at opening database
     */
    @AnyThread
    private synchronized void openDatabase(boolean retry) {

        // Database already open
        if (database != null) {
            return;
        }

        // Instantiate helper factory
        SafeHelperFactory helperFactory;

        // We need to change migration script according to migration needs
        if (needsMigration()) {
            helperFactory = new SafeHelperFactory(getPassword(), "PRAGMA cipher_migrate;");
        } else {
            helperFactory = new SafeHelperFactory(getPassword());
        }

        // Instanciate room database
        database = Room.databaseBuilder(appComponents.context, CdnDatabase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .openHelperFactory(helperFactory)
                .build();

        // Wake up database
        try {
            // Room opens lazily, so the connection is forced here to surface bad-password or
            // corrupt-file errors now, not at first query.
            database.getOpenHelper().getWritableDatabase();
        } catch (Throwable e) {
            // On any open failure the file is deleted and one retry is made with retry=false. If
            // the second open also fails, the field stays null and getDatabase returns null.
            DatabaseUtils2.deleteDatabase(appComponents.context, DATABASE_NAME);
            database = null;
            if (retry) {
                openDatabase(false);
            }
        }
    }

    /**
     * Get the database Password
     *
     * @return the password used to open the database.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public char[] getPassword() {
        // The encrypted mode reads a password stored in preferences; otherwise a fixed secret from
        // ApiKeys is used.
        if (encrypted) {
            return DatabaseUtils2.getPassword(appComponents.context, PREFS_NAMESPACE, PASSWORD_KEY);
        } else {
            return ApiKeys.getApiSecret(0);
        }
    }

    /**
     * @return CdnDatabase instance.
     */
    @AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public synchronized CdnDatabase getDatabase() {
        // Opens on the calling thread if openAsync has not finished; synchronization makes the
        // caller wait for an open already in progress.
        openDatabase(true);
        return this.database;
    }

    /**
     * Provide an empty password.
     *
     * @return An empty char array.
     */
    @NonNull
    public char[] getEmptyPassword() {
        return new char[0];
    }
}
