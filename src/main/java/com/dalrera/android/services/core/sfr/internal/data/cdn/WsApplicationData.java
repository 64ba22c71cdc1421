/*
 * Serves both as the Gson mapping of a WS-CDN application entry and as its Room row, so an object
 * parsed from JSON can be stored directly. Fields marked @Expose come from JSON; timestamp does
 * not and is set when the object is created. Room rebuilds rows through the no-arg constructor and
 * the setters.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Application entry of the application list from WS-CDN, stored one row per package. The
 * timestamp is local: the time the list was stored, used to tell an outdated cache.
 */
@Entity(
        tableName = "dalrera_core_sfr_application"
)
public class WsApplicationData {

    /**
     * Set when the object is created, so a freshly parsed entry carries its parse time; for a row
     * read back, Room overwrites it with the stored value.
     */
    @ColumnInfo(name = "timestamp")
    protected long timestamp = System.currentTimeMillis();

    /**
     * Primary key, so at most one row exists per package name; it defaults to an empty string
     * because the key column is non-null.
     */
    @NonNull
    @PrimaryKey
    @Expose
    @SerializedName("packageName")
    @ColumnInfo(name = "packageName")
    protected String packageName = "";

    @Expose
    @SerializedName("appName")
    @ColumnInfo(name = "appName")
    protected String appName;

    /**
     * The column is named display_order because ORDER is a reserved SQL word.
     */
    @Expose
    @SerializedName("order")
    @ColumnInfo(name = "display_order")
    protected int order;

    @Expose
    @SerializedName("description")
    @ColumnInfo(name = "description")
    protected String description;

    @Expose
    @SerializedName("appIconUrl")
    @ColumnInfo(name = "appIconUrl")
    protected String appIconUrl;

    public WsApplicationData() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(@NonNull String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
