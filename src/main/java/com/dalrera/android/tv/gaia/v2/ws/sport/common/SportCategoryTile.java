/*
 * A subcategory tile of a sport category, read by Gson: a display name, a last-modified stamp, a
 * preview given as type and id, and an action given as type and id. Every field has a getter and a
 * setter, and toString prints all six fields for logging.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SportCategoryTile {

    /**
     * String constants whose names line up with the sport service calls and the settings service
     * in this package; nothing in this class reads them.
     */
    public static final String ANIMATION = "Animation";
    public static final String SUB_CATEGORIES = "SubCategories";
    public static final String PRODUCTS = "Products";
    public static final String FAVORITES = "Favorites";
    public static final String CONTINUE_WATCHING = "ContinueWatching";
    public static final String LIVE = "Live";
    public static final String SETTINGS = "Settings";

    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Boxed Long, so it is null when the key is missing rather than 0.
     */
    @Expose
    @SerializedName("lastModified")
    private Long lastModified;
    @Expose
    @SerializedName("previewType")
    private String previewType;
    @Expose
    @SerializedName("previewId")
    private String previewId;
    /**
     * previewType, previewId, actionType and actionId are taken from JSON as given; the class
     * checks none of these values.
     */
    @Expose
    @SerializedName("actionType")
    private String actionType;
    @Expose
    @SerializedName("actionId")
    private String actionId;

    public String getActionId() {
        return actionId;
    }

    public String getActionType() {
        return actionType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPreviewType(String previewType) {
        this.previewType = previewType;
    }

    public String getPreviewType() {
        return previewType;
    }

    /**
     * Null fields print as the text null.
     */
    @Override
    public String toString() {
        return "GaiaV2MobileCategoryTile{" +
                "name='" + name + '\'' +
                ", previewType='" + previewType + '\'' +
                ", previewId='" + previewId + '\'' +
                ", actionType='" + actionType + '\'' +
                ", actionId='" + actionId + '\'' +
                ", lastModified=" + lastModified +
                '}';
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setPreviewId(String previewId) {
        this.previewId = previewId;
    }

    public String getPreviewId() {
        return previewId;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }
}
