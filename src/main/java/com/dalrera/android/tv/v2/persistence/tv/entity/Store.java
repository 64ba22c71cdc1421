/*
 * Maps one row of the store table, keyed by id, and exposes it as GroupInfo. The image list is
 * kept in one column through ImageListConverter. ContentMapper turns it into model Image objects
 * each time getImages is called. The embedded Restriction uses the same restriction_ prefix as
 * Channel, which does not clash because the tables are separate.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import app.tv.mapping.ContentMapper;
import app.tv.mapping.GroupInfo;
import app.tv.converter.ImageListConverter;

import com.dalrera.android.tv.v2.model.Image;

import java.util.List;

@Entity(tableName = "store")
public class Store implements GroupInfo {

    /**
     * When these strings are passed to the DAO's type queries, they match the type column only as
     * exact, case-sensitive text.
     */
    public static final String VOD = "vod";
    public static final String SVOD = "svod";
    public static final String REPLAY = "replay";

    @ColumnInfo(name = "id")
    @PrimaryKey
    @NonNull
    private String id;

    @ColumnInfo(name = "type")
    private String type;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "legal_terms")
    private String legalTerms;

    /**
     * The converter is declared on the field, so it applies to this column only.
     */
    @ColumnInfo(name = "imagesList")
    @TypeConverters({ImageListConverter.class})
    private List<StoreImage> imagesList;

    @ColumnInfo(name = "channel_id")
    private String channelId;

    @ColumnInfo(name = "access")
    private Boolean access;

    @Embedded(prefix = "restriction_")
    private Restriction restriction;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public Boolean getAccess() {
        return access;
    }

    @Override
    public String getLegalTerms() {
        return legalTerms;
    }

    /**
     * Converts imagesList again on every call; getImagesList returns the stored list without
     * conversion.
     */
    @Override
    public List<Image> getImages() {
        return ContentMapper.toImageList(imagesList);
    }

    public List<StoreImage> getImagesList() {
        return imagesList;
    }

    @Override
    public String getName() {
        return name;
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public void setAccess(Boolean access) {
        this.access = access;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImagesList(List<StoreImage> imagesList) {
        this.imagesList = imagesList;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setLegalTerms(String legalTerms) {
        this.legalTerms = legalTerms;
    }

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }
}
