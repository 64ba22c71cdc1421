/*
 * Room database holding only the user_cache table, exposed as a lazily built process-wide
 * singleton with a ready flag that observers can watch. The flag becomes true in one of two ways.
 * If the database file already exists on disk, it is set during construction. Otherwise
 * PopulateTask sets it after Room creates the file and CreateCallback fires.
 */
package com.welvelia.android.selfcare.common.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import java.io.File;

import app.cache.executor.ExecutorProvider;

/**
 * Base cache database
 */
@Database(entities = {CacheEntry.class}, version = 1, exportSchema = false)
public abstract class UserCacheDatabase extends RoomDatabase {

    @VisibleForTesting
    public static final String DATABASE_NAME = "user_cache-db";

    // --- SINGLETON ---
    private static UserCacheDatabase instance;

    // Building with the application context keeps the singleton from retaining an activity or
    // service context.
    public static UserCacheDatabase getInstance(final Context context, ExecutorProvider executorProvider) {
        if (instance == null) {
            synchronized (UserCacheDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context.getApplicationContext(), executorProvider);
                    instance.checkExistingDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // A missing file means the database has not been created yet, so ready waits for the create
    // callback instead.
    private void checkExistingDatabase(Context applicationContext) {
        File databasePath = applicationContext.getDatabasePath(DATABASE_NAME);
        if (databasePath.exists()) {
            markReady();
        }
    }

    final void markReady() {
        // postValue can be called from the disk executor thread; the value is then delivered to
        // observers on the main thread.
        ready.postValue(true);
    }

    private final MutableLiveData<Boolean> ready = new MutableLiveData<>();

    public LiveData<Boolean> getReady() {
        return ready;
    }

    private static UserCacheDatabase buildDatabase(final Context appContext, final ExecutorProvider executors) {
        return Room.databaseBuilder(appContext, UserCacheDatabase.class, DATABASE_NAME).addCallback(new CreateCallback(executors, appContext))
                .allowMainThreadQueries()
                .build();
    }

    public abstract UserCacheDao userCacheDao();
}
