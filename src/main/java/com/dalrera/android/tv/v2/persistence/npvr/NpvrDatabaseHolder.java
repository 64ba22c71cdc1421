/*
 * Process-wide holder that builds the recording database once and hands out one repository over
 * it. init must run before getRepository or getDatabase return anything but null.
 */
package com.dalrera.android.tv.v2.persistence.npvr;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NpvrDatabaseHolder {

    private static final Logger LOG = LoggerFactory.getLogger(NpvrDatabaseHolder.class);

    private static NpvrDatabaseHolder instance;
    private static final Object LOCK = new Object();
    /**
     * Starts true and is flipped to false by the first init, so only that call builds the
     * database.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(true);

    private NpvrDatabase database;
    private NpvrRepositoryImpl repository;

    /**
     * Creates the holder lazily on the first call; the database itself is not built here.
     */
    public synchronized static NpvrDatabaseHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NpvrDatabaseHolder();
                }
            }
        }
        return instance;
    }

    // Builds the database only on the first call; optionally deletes the existing file beforehand.
    public void init(Context context, boolean recreate) {
        // Every call after the first returns here, even with recreate true, so a later request to
        // delete and rebuild the file does nothing.
        if (!initialized.compareAndSet(true, false)) {
            return;
        }
        if (recreate) {
            context.deleteDatabase(NpvrDatabase.DATABASE_NAME);
        }
        // Queries may run on the main thread. A version change with no migration drops and
        // recreates the tables, which discards the stored recordings and settings.
        database = Room.databaseBuilder(context.getApplicationContext(),
                NpvrDatabase.class, NpvrDatabase.DATABASE_NAME)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    @Nullable
    public NpvrRepository getRepository() {
        // Returns null until init has built the database. After that, the repository is created on
        // the first call and the same one is returned from then on.
        NpvrDatabase database = this.database;
        if (database != null) {
            if (repository == null) {
                repository = new NpvrRepositoryImpl(database);
            }
            return repository;
        }
        return null;
    }

    @Nullable
    public NpvrDatabase getDatabase() {
        return database;
    }
}
