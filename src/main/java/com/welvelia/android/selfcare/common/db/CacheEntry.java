/*
 * Maps one row of the user_cache table: an auto-assigned integer id, a user id and a data id that
 * together locate an entry, the raw text payload, and an update time in milliseconds. Both
 * constructors stamp the update time with the current clock. Reads from the table replace that
 * time through the setter with the stored value.
 */
package com.welvelia.android.selfcare.common.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * cache entity
 */
@Entity(tableName = "user_cache")
public class CacheEntry{

    /**
     * Zero on a fresh entry; insert binds 0 as NULL so SQLite assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "user_id")
    private String userId;

    @ColumnInfo(name = "data_id")
    private String dataId;

    @ColumnInfo(name = "raw_data")
    private String rawData;

    /**
     * Epoch milliseconds from System.currentTimeMillis at construction, unless setUpdateDate
     * replaces it later.
     */
    @ColumnInfo(name = "update_date")
    private long updateDate;

    public CacheEntry() {
        updateDate = System.currentTimeMillis();
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public String getUserId() {
        return userId;
    }

    public String getDataId() {
        return dataId;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getRawData() {
        return rawData;
    }

    public CacheEntry(@NonNull  String userId, @NonNull String dataId, @NonNull String rawData) {
        this.userId = userId;
        this.dataId = dataId;
        this.rawData = rawData;
        updateDate = System.currentTimeMillis();
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

}
