/*
 * Declares the Room queries for the RequestConfiguration and WsResult tables. Both insert methods
 * overwrite an existing row with the same primary key instead of failing.
 */
package com.dalrera.android.services.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalrera.android.services.core.internal.data.RequestConfiguration;
import com.dalrera.android.services.core.internal.data.WsResult;

@Dao
public interface RequestDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRequestConfiguration(RequestConfiguration requestConfiguration);

    /**
     * There is no ORDER BY, so when several rows exist, which one comes back is not defined. When
     * the table is empty, Room returns null.
     */
    @Query("SELECT * from RequestConfiguration LIMIT 1")
    RequestConfiguration findRequestConfiguration();

    @Delete
    void deleteRequestConfiguration(RequestConfiguration requestConfiguration);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertWsResult(WsResult wsResult);

    /**
     * WsResult's primary key is (service, success), so each service has at most one success row
     * and one failure row. This query returns whichever of the two has the newer local_ts, or null
     * when the service has no rows.
     */
    @Query("SELECT * from WsResult WHERE service=:service ORDER BY local_ts desc LIMIT 1")
    WsResult findLatestWsResult(int service);
}
