/*
 * Holds a WS-CDN tutorial entry both as its Gson mapping and as a Room row. Only order, image and
 * type come from JSON; language, version and size are set locally through setters. The picture
 * bytes go in bitmap, and downloaded records whether they were fetched.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tutorial picture entry of the tutorial list from WS-CDN. Language, version and size are set
 * locally for the whole table; bitmap and downloaded hold the fetched picture.
 */
@Entity(
        tableName = "dalrera_core_sfr_tutorial"
)
public class WsTutorialData {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "tutorial_id")
    private long id;

    /**
     * Boxed, so an entry without an order keeps null; the column is renamed because ORDER is
     * reserved in SQL.
     */
    @Expose
    @SerializedName("order")
    @ColumnInfo(name = "display_order")
    private Integer order;

    /**
     * Stored in the column image_name, while the column named image holds the bitmap bytes, so
     * hand-written SQL must use these column names, not the field names.
     */
    @Expose
    @SerializedName("image")
    @ColumnInfo(name = "image_name")
    private String image;

    /**
     * Stored as a blob; null until the picture bytes are set.
     */
    @ColumnInfo(name = "image")
    public byte[] bitmap;

    @ColumnInfo(name = "downloaded")
    public boolean downloaded;

    @Expose
    @SerializedName("type")
    @ColumnInfo(name = "type")
    private int tutorialType;

    @ColumnInfo(name = "language")
    private String language;

    @ColumnInfo(name = "application_version")
    private String version;

    @ColumnInfo(name = "size")
    private String size;

    public WsTutorialData() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getTutorialType() {
        return tutorialType;
    }

    public void setTutorialType(int tutorialType) {
        this.tutorialType = tutorialType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
