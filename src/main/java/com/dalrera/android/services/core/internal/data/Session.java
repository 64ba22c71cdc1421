/*
 * Describes one session both as a Room row and as a Gson payload, so each field carries
 * annotations for one or both. The timestamp is held twice: as the string ts for JSON and as
 * tsInMillis for the database. setTs and setTsInMillis each derive the other form so the two stay
 * in step, and setTriggerFull likewise derives the trigger string from the Trigger object. Fields
 * marked @Ignore get no column.
 */
package com.dalrera.android.services.core.internal.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util.format.DateFormatter;

import com.dalrera.android.services.common.api.data.Trigger;

import java.util.List;

/**
 * Wrapping object used in webservice usage
 * Database object used to store session content
 */
@SuppressWarnings("unused")
@Entity
public class Session {

    /**
     * Values meant for the type field; setType accepts any string and does not check it against
     * these.
     */
    public static final String TYPE_VALUE_FOREGROUND = "foreground";
    public static final String TYPE_VALUE_BACKGROUND = "background";

    @Expose(serialize = false)
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "session_id")
    public long dbId = 0;

    @Expose
    @SerializedName("ts")
    @Ignore
    private String ts;
    @Expose(serialize = false)
    @ColumnInfo(name = "session_ts")
    private Long tsInMillis;
    @Expose
    @SerializedName("type")
    @ColumnInfo(name = "session_type")
    private String type;
    @Expose
    @SerializedName("device")
    @ColumnInfo(name = "session_device")
    private Device device;
    @Expose
    @SerializedName("application")
    @ColumnInfo(name = "session_application")
    private Application application;
    @Expose
    @SerializedName("os")
    @ColumnInfo(name = "session_os")
    private Os os;
    @Expose
    @SerializedName("network")
    @ColumnInfo(name = "session_network")
    private Network network;
    @Expose
    @SerializedName("trigger")
    @Ignore
    private String trigger;
    @Expose
    @SerializedName("triggerFull")
    @ColumnInfo(name = "session_trigger")
    private transient Trigger triggerFull;
    @Expose
    @SerializedName("tags")
    @Ignore
    private List<Tag> tags = null;
    @Expose
    @SerializedName("duration")
    @ColumnInfo(name = "session_duration")
    private Integer durationInSecond;


    @Nullable
    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Nullable
    public Integer getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(Integer durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    @Nullable
    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    @Nullable
    public Os getOs() {
        return os;
    }

    public void setOs(Os os) {
        this.os = os;
    }

    @Nullable
    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    @Nullable
    public String getTrigger() {
        return trigger;
    }

    @Nullable
    public Trigger getTriggerFull() {
        return triggerFull;
    }

    /**
     * Keeps trigger, the type string taken from the Trigger, in step with triggerFull; null clears
     * both. trigger has no setter of its own.
     */
    public void setTriggerFull(Trigger triggerFull) {
        this.triggerFull = triggerFull;
        this.trigger = triggerFull != null ? triggerFull.getType() : null;
    }

    @Nullable
    public String getTs() {
        return ts;
    }

    /**
     * Stores the given string together with the long that DateFormatter.parseTimestamp returns for
     * it; a null string clears both. Gson fills ts by reflection without calling this setter, so
     * after JSON is parsed tsInMillis stays null until a setter runs.
     */
    public void setTs(@Nullable String ts) {
        this.tsInMillis = ts != null ? Long.valueOf(DateFormatter.parseTimestamp(ts)) : null;
        this.ts = ts;
    }

    @Nullable
    public Long getTsInMillis() {
        return tsInMillis;
    }

    /**
     * Room reads the private session_ts column through this setter, so a loaded row also regains
     * its formatted ts even though ts has no column.
     */
    public void setTsInMillis(@Nullable Long tsInMillis) {
        this.tsInMillis = tsInMillis;
        this.ts = tsInMillis != null ? DateFormatter.formatTimestamp(tsInMillis) : null;
    }

    @Nullable
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
