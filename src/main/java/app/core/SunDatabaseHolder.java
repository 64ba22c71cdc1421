/*
 * Builds one encrypted SunDatabase per holder, on demand, through a SafeHelperFactory keyed by
 * getPassword. getDatabase is the entry point and calls openDatabase with recovery allowed.
 * openDatabase forces the file open, and if that throws it deletes the file and tries once more
 * without recovery. Both methods lock on the holder and share the database field, so concurrent
 * callers get the same instance.
 */
package app.core;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.commonsware.cwac.saferoom.SafeHelperFactory;

import app.cache.CacheConfig;
import app.lifecycle.VersionUpgradeChecker;
import app.storage.prefs.DatabaseUtils2;
import app.util.format.TokenKeys;

import com.dalrera.android.services.core.database.SunDatabase;

public class SunDatabaseHolder {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(SunDatabaseHolder.class);

    private static final String SHARED_PREFS_NAME = "services.core";
    private static final String MIGRATION_KEY = "database.migration";
    private static final String PASSWORD_KEY = "db_pw";

    public final CacheConfig settings;

    private SunDatabase database;

    /**
     * Database helper to access SunDatabase
     *
     * @param settings database config
     */
    public SunDatabaseHolder(@NonNull CacheConfig settings) {
        this.settings = settings;
    }

    /**
     * Opens the database; on failure the database file is deleted and, if allowed, opened once more.
     */
    @android.support.annotation.AnyThread
    private synchronized void openDatabase(boolean canRecover) {
        if (database == null) {
            SafeHelperFactory factory;
            // When the version checker reports the current version as newer, the factory also
            // receives a migration statement to run while opening.
            if (needsMigration()) {
                factory = new SafeHelperFactory(getPassword(), "PRAGMA cipher_migrate;");
            } else {
                factory = new SafeHelperFactory(getPassword());
            }

            database = SunDatabase.create(settings.context, factory, false);

            try {
                // Asking for the writable database makes a key or format error appear here, inside
                // the try, rather than at the first query.
                database.getOpenHelper().getWritableDatabase();
            } catch (Throwable throwable) {
                DatabaseUtils2.deleteDatabase(settings.context, "sun-sr.db");
                // Resetting the field lets the null check in the retry build a new instance.
                database = null;

                if (!canRecover) {
                    throw throwable;
                }

                // Passing false limits recovery to one retry, so a second failure is thrown to the
                // caller.
                openDatabase(false);
            }
        }
    }

    /**
     * @return true if we need to migrate the database
     */
    private boolean needsMigration() {
        return VersionUpgradeChecker.getNewerVersions(settings.context, SHARED_PREFS_NAME, MIGRATION_KEY).contains(VersionUpgradeChecker.CURRENT_VERSION);
    }

    /**
     * @return sun database
     */
    @android.support.annotation.AnyThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public synchronized SunDatabase getDatabase() {
        openDatabase(true);
        return database;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public char[] getPassword() {
        // A non-persistent config uses a fixed mode secret, so only a persistent config reads a
        // password from shared preferences.
        if (!settings.persistent) {
            return TokenKeys.getSecretForMode(2);
        }

        return DatabaseUtils2.getPassword(settings.context, SHARED_PREFS_NAME, PASSWORD_KEY);
    }

    @NonNull
    public char[] getEmptyPassword() {
        return new char[0];
    }
}
