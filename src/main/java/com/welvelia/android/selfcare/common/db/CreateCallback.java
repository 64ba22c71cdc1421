/*
 * Room callback that, when the database file is first created, hands a PopulateTask to the disk
 * executor so the ready flag is raised off the thread opening the database.
 */
package com.welvelia.android.selfcare.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.support.annotation.NonNull;

import app.cache.executor.ExecutorProvider;

final class CreateCallback extends RoomDatabase.Callback {

    final ExecutorProvider executorProvider;
    final Context context;

    CreateCallback(ExecutorProvider executorProvider, Context context) {
        this.executorProvider = executorProvider;
        this.context = context;
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        // Keeps the base callback behaviour before the work is queued.
        super.onCreate(db);
        executorProvider.getDiskExecutor().execute(new PopulateTask(this));
    }
}
