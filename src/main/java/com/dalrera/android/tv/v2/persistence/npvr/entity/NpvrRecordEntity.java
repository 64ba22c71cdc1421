/*
 * Maps one NPVR recording to a row of the Room table npvr_record, where a row is identified by the
 * pair of service id and begin time rather than by its recording id. All fields are private, so
 * Room builds the object with the implicit no-argument constructor and reads and writes it through
 * the public getters and setters. The ChannelInfo field is stored in one column via the
 * NpvrTypeConverters class named on the class.
 */
package com.dalrera.android.tv.v2.persistence.npvr.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.u.ChannelInfo;
import com.dalrera.android.tv.v2.persistence.npvr.NpvrTypeConverters;

/**
 * Entity representing a NPVR record
 * <br>
 */
@TypeConverters(NpvrTypeConverters.class)
@Entity(tableName = "npvr_record",
        primaryKeys = {"service_id", "begin_timestamp"}
)
public class NpvrRecordEntity {

    // Not part of the key and not indexed as unique, so several rows may carry the same recording
    // id; rows are told apart only by service id and begin time.
    @ColumnInfo(name = "recording_id")
    private String recordingId;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "short_synopsis")
    private String shortSynopsis;

    @ColumnInfo(name = "long_synopsis")
    private String longSynopsis;

    // Must stay non-null because service_id is one of the two primary key columns, and Room
    // refuses nullable fields in a primary key.
    @NonNull
    @ColumnInfo(name = "service_id")
    private String serviceId;

    // Second key column; as a primitive long it is 0 until set, so two records on the same service
    // that never get a begin time both map to the key (serviceId, 0) and collide.
    @ColumnInfo(name = "begin_timestamp")
    private long beginTimestamp;

    @ColumnInfo(name = "end_timestamp")
    private long endTimestamp;

    @ColumnInfo(name = "diffusion_id")
    private String diffusionId;

    @ColumnInfo(name = "epg_id")
    private String epgId;

    @ColumnInfo(name = "recording_state")
    private String recordingState;

    @ColumnInfo(name = "recording_status")
    private String recordingStatus;

    @ColumnInfo(name = "url_image")
    private String urlImage;

    // Room cannot store a ChannelInfo on its own; the class-level @TypeConverters supplies the
    // conversion to and from a single column value.
    @ColumnInfo(name = "npvr_stream_data")
    private ChannelInfo npvrStreamData;

    @ColumnInfo(name = "category")
    private String category;


    /**
     * Record id
     * @return a String representing the Record id
     */
    public String getRecordingId() {
        return recordingId;
    }

    /**
     * Get record title
     * @return a String representing the title of the Record
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get record short synopsis
     * @return a String representing the shortSynopsis of the Record
     */
    public String getShortSynopsis() {
        return shortSynopsis;
    }

    /**
     * Get record long synopsis
     * @return a String representing the longSynopsis of the Record
     */
    public String getLongSynopsis() {
        return longSynopsis;
    }

    /**
     * Get NPVR stream data
     * @return the stream data of the Record
     */
    public ChannelInfo getNpvrStreamData() {
        return npvrStreamData;
    }

    // Matches the field annotation; a row loaded from the table always has a service id because
    // the key column cannot hold NULL.
    @NonNull
    public String getServiceId() {
        return serviceId;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getDiffusionId() {
        return diffusionId;
    }

    public String getEpgId() {
        return epgId;
    }

    public String getRecordingState() {
        return recordingState;
    }

    public String getRecordingStatus() {
        return recordingStatus;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getCategory() {
        return category;
    }

    public void setDiffusionId(String diffusionId) {
        this.diffusionId = diffusionId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public void setLongSynopsis(String longSynopsis) {
        this.longSynopsis = longSynopsis;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Room also calls this when it loads a row; passing null here breaks the non-null contract of
    // the key.
    public void setServiceId(@NonNull String serviceId) {
        this.serviceId = serviceId;
    }

    // Changing the begin time or service id of a loaded entity changes which row its key points
    // at, so a later update or delete by key targets a different row.
    public void setBeginTimestamp(long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setRecordingState(String recordingState) {
        this.recordingState = recordingState;
    }

    public void setRecordingStatus(String recordingStatus) {
        this.recordingStatus = recordingStatus;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public void setNpvrStreamData(ChannelInfo npvrStreamData) {
        this.npvrStreamData = npvrStreamData;
    }

    public void setCategory(String category) {
        this.category = category;
    }

}
