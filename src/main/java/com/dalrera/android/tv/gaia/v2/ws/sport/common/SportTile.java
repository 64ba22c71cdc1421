/*
 * A content tile in the sport screens, as Gson reads it from the list calls: title and subtitle,
 * start and end times, a duration, images, streams, and an action given as type and id. Every
 * field has a getter and a setter, and toString prints all of them for logging.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.common;

import api.model.Image;
import api.model.Stream;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportTile {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("subTitle")
    private String subTitle;
    /**
     * startDate, endDate and duration are boxed, so each is null when its key is missing; the
     * class does not check that they agree.
     */
    @Expose
    @SerializedName("startDate")
    private Long startDate;
    @Expose
    @SerializedName("endDate")
    private Long endDate;
    @Expose
    @SerializedName("duration")
    private Integer duration;
    @Expose
    @SerializedName("images")
    private List<Image> images;
    /**
     * Streams come as a list of Stream objects. The list is null when the key is missing, and the
     * getter returns the held list itself.
     */
    @Expose
    @SerializedName("streams")
    private List<Stream> streams;
    /**
     * actionType and actionId are plain strings taken from JSON without checks; the class does not
     * interpret them.
     */
    @Expose
    @SerializedName("actionType")
    private String actionType;
    @Expose
    @SerializedName("actionId")
    private String actionId;

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Image> getImages() {
        return images;
    }

    public Long getStartDate() {
        return startDate;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null fields print as null; images and streams print through their own list toString.
     */
    @Override
    public String toString() {
        return "GaiaV2MobileTile{" +
                "title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", duration=" + duration +
                ", images=" + images +
                ", streams=" + streams +
                ", actionType='" + actionType + '\'' +
                ", actionId='" + actionId + '\'' +
                '}';
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    public Integer getDuration() {
        return duration;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
