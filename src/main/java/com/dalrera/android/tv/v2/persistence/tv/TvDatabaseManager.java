/*
 * Holds one Room database file named "tv-db" for the process, and the repository built over it.
 * Callers get the shared manager from getInstance and must call initialize before getDatabase or
 * getRepository return anything but null. initialize can delete the stored file first, then builds
 * the database with the chain of schema migrations defined here. getRepository creates its
 * repository lazily over that same database instance.
 */
package com.dalrera.android.tv.v2.persistence.tv;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.tv.mapping.TvRepository;
import app.tv.mapping.TvRepositoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class TvDatabaseManager {

    /**
     * Logger of this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TvDatabaseManager.class);

    private static TvDatabaseManager instance;
    private static final Object LOCK = new Object();

    /**
     * Null until initialize builds it. Because initialize runs its body only once, it is set at
     * most once.
     */
    private TvDatabase database;

    private TvRepositoryImpl repository;

    // Stays true until initialize() has run once.
    private final AtomicBoolean initialized = new AtomicBoolean(true);

    /**
     * Creates the manager on the first call, and later calls return that same object. The method
     * is synchronized on the class, so concurrent first calls still produce one instance. The
     * returned manager has no database until initialize runs.
     */
    public static synchronized TvDatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TvDatabaseManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null until initialize has built the database. After that, the first call wraps the
     * database in a new repository and later calls return the cached one.
     */
    @Nullable
    public TvRepository getRepository() {
        if (database == null) {
            return null;
        }
        if (repository == null) {
            repository = new TvRepositoryImpl(database);
        }
        return repository;
    }

    @Nullable
    public TvDatabase getDatabase() {
        return database;
    }

    /**
     * Room runs a Migration when the stored version equals its start version and chains them. For
     * example, a version 5 file reaches 14 by running 5→6, 6→7 and so on through 13→14, in that
     * order.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE active_account ADD COLUMN display_name TEXT");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE channel ADD COLUMN npvr INTEGER");
            database.execSQL("ALTER TABLE channel ADD COLUMN npvr_id TEXT");
        }
    };

    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE channel ADD COLUMN service_id TEXT");
        }
    };

    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE active_account ADD COLUMN procable_id TEXT");
        }
    };

    /**
     * Rebuilds active_account instead of altering it. The new rmcsport_client_type column is NOT
     * NULL with no DEFAULT, which SQLite's ALTER TABLE ADD COLUMN does not allow. Old rows get -1
     * there and 0 for both availability flags. The created table must match the ActiveAccount
     * entity, because Room checks the schema after migrating.
     */
    private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Create the new table
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS active_account_new ("
                            + "login TEXT NOT NULL, "
                            + "account_type TEXT, "
                            + "access_by INTEGER NOT NULL, "
                            + "crm_id TEXT, "
                            + "msisdn TEXT, "
                            + "asc_id TEXT, "
                            + "ott_id TEXT, "
                            + "procable_id TEXT, "
                            + "display_name TEXT, "
                            + "rmcsport_client_type INTEGER NOT NULL, "
                            + "is_restart_available INTEGER, "
                            + "is_npvr_available INTEGER, "
                            + "lastupdate INTEGER, "
                            + "PRIMARY KEY(login))");
            // Copy the data
            database.execSQL(
                    "INSERT INTO active_account_new (login, account_type, access_by, crm_id, msisdn,"
                            + " asc_id, ott_id, procable_id, display_name, rmcsport_client_type,"
                            + " is_restart_available, is_npvr_available, lastupdate) SELECT login,"
                            + " account_type, access_by, crm_id, msisdn, asc_id, ott_id,"
                            + " procable_id, display_name, -1, 0, 0, lastupdate FROM active_account");
            // Remove the old table
            database.execSQL("DROP TABLE active_account");
            // Change the table name to the correct one
            database.execSQL("ALTER TABLE active_account_new RENAME TO active_account");
        }
    };

    private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // NOT NULL needs the DEFAULT here, and it gives every existing account a client_status
            // of 0.
            database.execSQL(
                    "ALTER TABLE active_account ADD COLUMN client_status INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE channel ADD COLUMN uhd INTEGER");
        }
    };

    private static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Creates user_rights empty, so nothing needs copying. IF NOT EXISTS keeps the step
            // from failing when the table is already present.
            database.execSQL("CREATE TABLE IF NOT EXISTS `user_rights` (`login` TEXT NOT NULL, `rmcsport` TEXT, `startover` INTEGER, `npvr` INTEGER, `status` TEXT, `last_update_ms` INTEGER NOT NULL, PRIMARY KEY(`login`))");
        }
    };

    private static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(
                "ALTER TABLE channel ADD COLUMN session_controlled INTEGER");
        }
    };

    private static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(
                "ALTER TABLE user_rights ADD COLUMN rmcsport_status TEXT");
            database.execSQL(
                "ALTER TABLE user_rights ADD COLUMN geo_location TEXT");
            // Zeroes last_update_ms on every existing row, while the two new columns read as null
            // on those rows.
            database.execSQL(
                "UPDATE user_rights SET last_update_ms=0");
        }
    };

    /**
     * needToClear only matters on the call that wins the flag. Every later call returns at once,
     * whatever it passes.
     */
    public void initialize(Context context, boolean needToClear) {
        if (!initialized.compareAndSet(true, false)) {
            // Manager already initialized.
            return;
        }

        if (needToClear) {
            // Deleting the file first makes Room create every table at the current version instead
            // of migrating. This name must stay equal to the one given to the builder.
            context.deleteDatabase("tv-db");
        }

        // allowMainThreadQueries stops Room from throwing when DAO methods run on the main thread.
        // fallbackToDestructiveMigration makes Room drop and recreate the tables, losing their
        // rows, when no chain of migrations joins the stored version to the current one. Version 2
        // is an example, since no migration here starts there.
        database = Room.databaseBuilder(context.getApplicationContext(),
                TvDatabase.class, "tv-db")
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2, MIGRATION_5_6, MIGRATION_6_7,
                               MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10,
                               MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13,
                               MIGRATION_13_14)
                .fallbackToDestructiveMigration()
                .build();
    }
}
