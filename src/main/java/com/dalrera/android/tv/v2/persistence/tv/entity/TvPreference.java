/*
 * Maps one named value in tv_preference. The name is the key, so inserting a preference with an
 * existing name replaces its value and timestamp, and getTvPreference returns at most one row.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Date;

@Entity(tableName = "tv_preference")
public class TvPreference {

    @ColumnInfo(name = "name")
    @PrimaryKey
    @NonNull
    private String name;

    @ColumnInfo(name = "value")
    private String value;

    @ColumnInfo(name = "lastupdate")
    private Date lastUpdate;

    public TvPreference() {}

    /**
     * Records the time of construction as lastUpdate.
     */
    @Ignore
    public TvPreference(String name, String value) {
        this.name = name;
        this.value = value;
        this.lastUpdate = new Date();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }
}
