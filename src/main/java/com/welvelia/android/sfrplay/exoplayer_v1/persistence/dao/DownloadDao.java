/*
 * Room DAO for the download table, where every query is limited to one profile: an observed list
 * per profile, a lookup by id and profile, an upsert and a delete.
 */
package com.welvelia.android.sfrplay.exoplayer_v1.persistence.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import com.welvelia.android.sfrplay.exoplayer_v1.persistence.entity.DownloadItemEntity;
import java.util.List;

/**
 * Access to the stored downloads.
 */
@Dao
public interface DownloadDao {

    /**
     * Returned as LiveData, so Room delivers the list again to observers whenever the table
     * changes.
     */
    @Query("SELECT * FROM download WHERE profile = :profile")
    LiveData<List<DownloadItemEntity>> observeAll(String profile);

    @Query("SELECT * FROM download WHERE id = :id AND profile = :profile")
    DownloadItemEntity find(String id, String profile);

    /**
     * REPLACE turns save into an upsert: an existing row with the same id and profile is
     * overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(DownloadItemEntity item);

    @Delete
    void delete(DownloadItemEntity item);
}
