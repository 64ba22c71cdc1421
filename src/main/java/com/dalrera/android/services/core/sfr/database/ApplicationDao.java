/*
 * Room access for the dalrera_core_sfr_application table. deleteAll empties the table and insert
 * stores a batch. findAll returns the rows ordered by display_order as LiveData that refreshes
 * when the table changes.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;

import java.util.List;

/**
 * Interface describing the Database Access Object (DAO) for the cdn data
 */
@Dao
public interface ApplicationDao {

    @Query("DELETE FROM dalrera_core_sfr_application")
    void deleteAll();

    /**
     * An incoming row whose primary key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<WsApplicationData> addressEntities);

    @Query("SELECT * from dalrera_core_sfr_application ORDER BY display_order")
    LiveData<List<WsApplicationData>> findAll();
}
