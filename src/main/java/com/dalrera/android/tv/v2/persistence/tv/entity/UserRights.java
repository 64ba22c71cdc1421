/*
 * Room entity holding one row per login in the user_rights table, with the rights read back
 * through the ChannelInfo getters. Room builds rows through the empty constructor and the setters,
 * while app code uses the full constructor, which also stamps lastUpdateMs with the current time.
 * The RMCSport code is one field reached by two getter names and two setter names. Boxed columns
 * allow null for values not known.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.tv.mapping.ChannelInfo;

@Entity(tableName = "user_rights")
public class UserRights implements ChannelInfo {

    /**
     * Primary key, so a login maps to at most one stored row; Room requires it to be non-null.
     */
    @PrimaryKey
    @ColumnInfo(name = "login")
    @NonNull
    private String login;

    @ColumnInfo(name = "rmcsport")
    @Nullable
    private String rmcsport;

    @ColumnInfo(name = "rmcsport_status")
    @Nullable
    private String rmcsportStatus;

    /**
     * Boxed so a row can store null; the full constructor takes primitives, so only Room or the
     * setters can leave startover or npvr null.
     */
    @ColumnInfo(name = "startover")
    @Nullable
    private Boolean startover;

    @ColumnInfo(name = "npvr")
    @Nullable
    private Boolean npvr;

    @ColumnInfo(name = "geo_location")
    @Nullable
    private String geoLocation;

    @ColumnInfo(name = "status")
    @Nullable
    private String status;

    /**
     * Primitive, so never null: an object built with the empty constructor holds 0 until
     * setLastUpdateMs or Room fills it.
     */
    @ColumnInfo(name = "last_update_ms")
    private long lastUpdateMs;

    public UserRights() {
    }

    /**
     * Instantiate a user rights entity
     */
    @Ignore
    public UserRights(String login, String rmcsport, String rmcsportStatus,
                      boolean startover, boolean npvr, String geoLocation, String status) {
        this.login = login;
        this.rmcsport = rmcsport;
        this.rmcsportStatus = rmcsportStatus;
        this.startover = startover;
        this.npvr = npvr;
        this.geoLocation = geoLocation;
        this.status = status;
        // Time taken when the object is built, not when it is saved, in epoch milliseconds.
        this.lastUpdateMs = System.currentTimeMillis();
    }

    public void setNpvr(@Nullable Boolean npvr) {
        this.npvr = npvr;
    }

    public void setLogin(@NonNull String login) {
        this.login = login;
    }

    /**
     * Set RMCSport code
     */
    @Deprecated
    public void setRmcsport(@Nullable String rmcsport) {
        // Writes the same field as setRmcsportValue, so the last call of either wins.
        this.rmcsport = rmcsport;
    }

    /**
     * Get RMCSport code
     */
    @Deprecated
    @Override
    @Nullable
    public String getRmcsport() {
        return this.rmcsport;
    }

    /**
     * Update RMCSport status
     */
    public void setRmcsportStatus(@Nullable String rmcsportStatus) {
        this.rmcsportStatus = rmcsportStatus;
    }

    /**
     * Get startover right
     */
    @Override
    @Nullable
    public Boolean getStartover() {
        return this.startover;
    }

    /**
     * Get RMCSport status
     */
    @Override
    @Nullable
    public String getRmcsportStatus() {
        return this.rmcsportStatus;
    }

    /**
     * Get rights status
     */
    @Override
    @Nullable
    public String getStatus() {
        return status;
    }

    /**
     * Get login associated to those rights
     */
    @NonNull
    public String getLogin() {
        return this.login;
    }

    /**
     * Get geolocation
     */
    @Override
    public @Nullable String getGeoLocation() {
        return this.geoLocation;
    }

    /**
     * Update startover right
     */
    public void setStartover(@Nullable Boolean startover) {
        this.startover = startover;
    }

    /**
     * Get RMCSport value
     */
    @Override
    public @Nullable String getRmcsportValue() {
        // Returns the same field as getRmcsport.
        return this.rmcsport;
    }

    /**
     * Update RMCSport value
     */
    public void setRmcsportValue(@Nullable String rmcsport) {
        this.rmcsport = rmcsport;
    }

    /**
     * Check if rights are allowing npvr usage
     */
    @Override
    public @Nullable Boolean getNpvr() {
        return this.npvr;
    }

    /**
     * Update status value
     */
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    /**
     * Change geolocation value
     */
    public void setGeoLocation(@Nullable String geoLocation) {
        this.geoLocation = geoLocation;
    }

    /**
     * Get last update time in milliseconds
     */
    @Override
    public long getLastUpdateMs() {
        return this.lastUpdateMs;
    }

    /**
     * Update last update time in milliseconds
     */
    public void setLastUpdateMs(long lastUpdateMs) {
        this.lastUpdateMs = lastUpdateMs;
    }

    @Override
    public String toString() {
        // Returns an empty string, so logging this object shows none of its fields.
        return "";
    }
}
