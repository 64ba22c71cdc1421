/*
 * Holds a process-wide TokenDatabase and builds it once, either on the calling thread or on an
 * AsyncTask, optionally deleting the existing file first. Both build paths use the same Room
 * setup: main-thread queries allowed, the 1-to-2 migration registered, and destructive fallback
 * when no migration path exists. Both init methods share the initialized flag, so whichever runs
 * first does the work and every later call returns at once. getDatabase returns null until a build
 * has finished.
 */
package com.dalrera.android.tv.account.v2.token.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class TokenDatabaseManager {

    /**
     * Rebuilds token with login as a NOT NULL primary key and copies every row across, because
     * SQLite cannot add a primary key to an existing table; the resulting table matches the schema
     * that TokenDatabase_Impl validates.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE token_new (login TEXT NOT NULL, token TEXT, lastupdate INTEGER, PRIMARY KEY(login))");
            database.execSQL("INSERT INTO token_new (login, token, lastupdate) SELECT login, token, lastupdate FROM token");
            database.execSQL("DROP TABLE token");
            database.execSQL("ALTER TABLE token_new RENAME TO token");
        }
    };

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(TokenDatabaseManager.class);
    /**
     * true means no init has started yet; each init method atomically flips it to false, so only
     * one caller proceeds, even across threads.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(true);
    private static final Object lock = new Object();

    private static TokenDatabaseManager instance;

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static synchronized TokenDatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TokenDatabaseManager();
                }
            }
        }
        return instance;
    }

    private TokenDatabase database;

    @Nullable
    public TokenDatabase getDatabase() {
        return database;
    }

    /**
     * Returns at once if any init has already started. Otherwise the build runs in doInBackground,
     * which sets the field there, so getDatabase may still return null right after this call.
     */
    public void initDatabaseAsync(Context context, boolean delete) {
        if (!this.initialized.compareAndSet(true, false)) {
            return;
        }
        new DatabaseInitTask(context, this, delete).execute();
    }

    public void initDatabase(Context context, boolean delete) {
        if (!this.initialized.compareAndSet(true, false)) {
            return;
        }

        // Deleting before the build makes Room create a fresh, empty database at the current
        // version.
        if (delete) {
            context.deleteDatabase(TokenDatabase.DATABASE_NAME);
        }

        // Init database
        database = Room.databaseBuilder(
                context.getApplicationContext(),
                TokenDatabase.class,
                TokenDatabase.DATABASE_NAME)
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .fallbackToDestructiveMigration()
                .build();
    }

    /**
     * Keeps only weak references, so a pending task does not keep the context or the manager
     * alive. If the context has been collected, nothing is built; if the manager has been
     * collected, the built database is discarded.
     */
    private static class DatabaseInitTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Context> contextRef;
        private final WeakReference<TokenDatabaseManager> managerRef;
        private final boolean deleteExisting;

        DatabaseInitTask(Context context, TokenDatabaseManager manager, boolean deleteExisting) {
            // The application context is stored so the task never refers to an Activity.
            this.contextRef = new WeakReference<Context>(context.getApplicationContext());
            this.managerRef = new WeakReference<TokenDatabaseManager>(manager);
            this.deleteExisting = deleteExisting;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (contextRef.get() != null) {
                Context context = contextRef.get();

                if (deleteExisting) {
                    context.deleteDatabase(TokenDatabase.DATABASE_NAME);
                }

                // Init database
                TokenDatabase database = Room.databaseBuilder(
                        context.getApplicationContext(),
                        TokenDatabase.class,
                        TokenDatabase.DATABASE_NAME)
                        .allowMainThreadQueries()
                        .addMigrations(MIGRATION_1_2)
                        .fallbackToDestructiveMigration()
                        .build();

                if (managerRef.get() != null) {
                    managerRef.get().database = database;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing.
        }
    }
}
