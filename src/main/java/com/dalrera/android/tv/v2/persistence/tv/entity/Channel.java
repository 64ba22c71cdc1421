/*
 * Maps one row of the channel table, keyed by id, and Room fills it through the no-argument
 * constructor and setters. The streams list is stored in one column through StreamListConverter.
 * The embedded Restriction spreads its fields over columns prefixed restriction_. Several nullable
 * columns came from later migrations, so their fields stay boxed to match the table Room expects.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import app.tv.converter.StreamListConverter;

import java.util.List;

/**
 * Declaring the converter on the class makes its conversions available to every field here,
 * including the streams list.
 */
@Entity(tableName = "channel")
@TypeConverters(StreamListConverter.class)
public class Channel {

    /**
     * Primary key: insertChannel and insertChannels replace a stored channel that has the same id.
     */
    @ColumnInfo(name = "id")
    @NonNull
    @PrimaryKey
    private String id;

    /**
     * Maps to a NOT NULL column, so a channel needs an epgId before it can be inserted.
     */
    @ColumnInfo(name = "epg_id")
    @NonNull
    private String epgId;

    @ColumnInfo(name = "service_id")
    private String serviceId;

    /**
     * Nullable; getAllChannels orders by this column and lists null numbers first.
     */
    @ColumnInfo(name = "number")
    private Integer number;

    @ColumnInfo(name = "categories")
    private List<String> categories;

    @ColumnInfo(name = "image_url")
    private String imageUrl;

    @ColumnInfo(name = "black_image_url")
    private String blackImageUrl;

    @ColumnInfo(name = "replay_catalog_id")
    private String replayCatalogId;

    @ColumnInfo(name = "access")
    private Boolean access;

    @ColumnInfo(name = "stream_available")
    private Boolean streamAvailable;

    @ColumnInfo(name = "streams")
    private List<Stream> streams;

    /**
     * Stored as restriction_min_resolution, restriction_chromecast, restriction_airplay,
     * restriction_hdmi and restriction_lan. Room reads it back as null when all five columns are
     * null.
     */
    @Embedded(prefix = "restriction_")
    private Restriction restriction;

    /**
     * npvr, npvr_id, uhd and session_controlled were added as nullable columns by migrations, so
     * these fields must stay boxed types. A primitive would make Room expect NOT NULL and reject
     * the migrated table.
     */
    @ColumnInfo(name = "npvr")
    private Boolean npvr;

    @ColumnInfo(name = "npvr_id")
    private String npvrId;

    @ColumnInfo(name = "uhd")
    private Boolean uhd;

    @ColumnInfo(name = "session_controlled")
    private Boolean sessionControlled;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "description")
    private String description;

    public Channel() {}

    /**
     * Leaves id and epgId null, so the object cannot be inserted until both are set.
     */
    @Ignore
    public Channel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEpgId(@NonNull String epgId) {
        this.epgId = epgId;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNpvr(Boolean npvr) {
        this.npvr = npvr;
    }

    public void setNpvrId(String npvrId) {
        this.npvrId = npvrId;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getDescription() {
        return description;
    }

    public String getEpgId() {
        return epgId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNpvrId() {
        return npvrId;
    }

    public Integer getNumber() {
        return number;
    }

    public String getReplayCatalogId() {
        return replayCatalogId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getNpvr() {
        return npvr;
    }

    public String getBlackImageUrl() {
        return blackImageUrl;
    }

    public void setReplayCatalogId(String replayCatalogId) {
        this.replayCatalogId = replayCatalogId;
    }

    public void setBlackImageUrl(String blackImageUrl) {
        this.blackImageUrl = blackImageUrl;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }

    public Boolean getStreamAvailable() {
        return streamAvailable;
    }

    public void setStreamAvailable(Boolean streamAvailable) {
        this.streamAvailable = streamAvailable;
    }

    public Boolean getAccess() {
        return access;
    }

    public void setAccess(Boolean access) {
        this.access = access;
    }

    public Boolean getSessionControlled() {
        return sessionControlled;
    }

    public void setSessionControlled(Boolean sessionControlled) {
        this.sessionControlled = sessionControlled;
    }

    public Boolean getUhd() {
        return uhd;
    }

    public void setUhd(Boolean uhd) {
        this.uhd = uhd;
    }
}
