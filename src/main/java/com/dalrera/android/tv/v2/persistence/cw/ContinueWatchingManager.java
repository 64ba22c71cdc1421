/*
 * Holds the process-wide continue-watching database. getInstance returns one shared manager, and
 * initialize() starts at most one background task that may first delete the existing database
 * file, then builds the Room database with destructive migration fallback and main-thread queries
 * allowed, and stores it on the manager. Until that task has finished, getDatabase() returns null,
 * so callers must cope with a missing database.
 */
package com.dalrera.android.tv.v2.persistence.cw;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Continue watching manager
 */

public class ContinueWatchingManager {

    // Logger
    private static final Logger LOG = LoggerFactory.getLogger(ContinueWatchingManager.class);

    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Singleton instance
     */
    private static ContinueWatchingManager instance;

    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE continue_watching  ADD COLUMN profile VARCHAR DEFAULT 'default.profile@mail.example'");
        }
    };

    // Database to operate
    private ContinueWatchingDatabase database;

    /**
     * Is init needed ?
     */
    private final AtomicBoolean initPending = new AtomicBoolean(true);

    /**
     * Singleton
     */
    public static synchronized ContinueWatchingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new ContinueWatchingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Get database
     */
    @Nullable
    public ContinueWatchingDatabase getDatabase() {
        return database;
    }

    /**
     * Setup manager
     */
    public void initialize(Context context, boolean clear) {
        // Only the first call starts a task; later calls return at once, even if the first task is
        // still running or was started with a different clear flag.
        if (!initPending.compareAndSet(true, false)) {
            return;
        }

        // establish database
        new OpenDatabaseTask(context, this, clear).execute();
    }


    /*
     * Task
     */

    private static class OpenDatabaseTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Context> contextRef;
        private final WeakReference<ContinueWatchingManager> managerRef;
        private final boolean clearExisting;

        OpenDatabaseTask(Context context, ContinueWatchingManager manager, boolean clearExisting) {
            // The application context is held weakly, so the task never keeps an activity alive.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.managerRef = new WeakReference<>(manager);
            this.clearExisting = clearExisting;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If the context has been collected, nothing is built and the manager's database stays
            // null.
            if (contextRef.get() != null) {
                // get context reference
                Context context = contextRef.get();

                // clean previous database
                if (clearExisting) context.deleteDatabase(ContinueWatchingDatabase.DB_NAME);

                // create database
                ContinueWatchingDatabase lDatabase = Room.databaseBuilder(context.getApplicationContext(), ContinueWatchingDatabase.class, ContinueWatchingDatabase.DB_NAME)
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build();

                // manager has not been released
                if (managerRef.get()!=null) {
                    managerRef.get().database = lDatabase;
                }
            }
            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
