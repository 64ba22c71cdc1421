/*
 * Maps one row of last_update, exposed as ReleaseInfo: the version stored for a feature and when
 * it was recorded. feature is the key, so inserting a new LastUpdate for a feature replaces its
 * old row.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import app.tv.mapping.ReleaseInfo;

import java.util.Date;

@Entity(tableName = "last_update")
public class LastUpdate implements ReleaseInfo {

    @ColumnInfo(name = "feature")
    @PrimaryKey
    @NonNull
    private String feature;

    @ColumnInfo(name = "version")
    private String version;

    @ColumnInfo(name = "lastupdate")
    private Date lastUpdate;

    public LastUpdate() {}

    /**
     * Stamps lastUpdate when the object is constructed, not when it is inserted.
     */
    @Ignore
    public LastUpdate(String feature, String version) {
        this.feature = feature;
        this.version = version;
        this.lastUpdate = new Date();
    }

    @Override
    public String getFeature() {
        return feature;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
