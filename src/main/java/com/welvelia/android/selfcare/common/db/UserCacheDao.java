/*
 * Declares the operations on user_cache, each keyed by user id and data id, by user id alone, or
 * by the whole table; UserCacheDaoImpl supplies the bodies.
 */
package com.welvelia.android.selfcare.common.db;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

/**
 * Base cache dao
 */
@Dao
public interface UserCacheDao {

    /**
     * REPLACE only triggers on the primary key id, since the table has no other unique constraint.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CacheEntry cacheEntry);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(CacheEntry cacheEntry);

    /**
     * The LiveData re-runs this query whenever user_cache changes, and it holds null when no row
     * matches.
     */
    @Query("SELECT * FROM user_cache where user_id = :userId and data_id = :dataId")
    LiveData<CacheEntry> observeByUserAndData(String userId, String dataId);

    @Query("SELECT * FROM user_cache where user_id = :userId and data_id = :dataId")
    CacheEntry findByUserAndData(String userId, String dataId);

    @Query("DELETE FROM user_cache where user_id = :userId and data_id = :dataId")
    void deleteByUserAndData(String userId, String dataId);

    @Query("DELETE FROM user_cache where user_id = :userId")
    void deleteByUser(String userId);

    @Query("DELETE FROM user_cache")
    void clear();

}
