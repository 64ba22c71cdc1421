/*
 * Room DAO over the more_info table that offers a bulk upsert, a row count, a full wipe, and a
 * lookup of the newest row of one type at or below a given version.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

import java.util.List;

@Dao
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface MoreInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @WorkerThread
    void insertAll(List<MoreInfo> moreInfo);

    @Query("SELECT count(*) FROM dalrera_core_sfr_more_info")
    @NonNull
    @WorkerThread
    int count();

    @Query("DELETE FROM dalrera_core_sfr_more_info")
    @WorkerThread
    void deleteAll();

    /**
     * Versions are text, so comparison and ordering are by string: with rows "1.2" and "1.5"
     * stored, findLatest(type, "1.4") returns the "1.2" row. Types are stored lower-cased, so the
     * argument must be lower case to match.
     */
    @Query("SELECT * FROM dalrera_core_sfr_more_info WHERE type=:type AND version<=:version ORDER BY version DESC limit 1")
    @Nullable
    @WorkerThread
    MoreInfo findLatest(String type, String version);
}
