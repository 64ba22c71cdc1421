/*
 * Describes one product inside a discover entry, as Gson reads it from JSON: text labels, an
 * action type string, three timing values, images and offers. Each field has a plain getter and
 * setter and no other logic.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.discover;

import api.model.Image;
import api.model.Offer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscoverProduct {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("subTitle")
    private String subTitle;
    @Expose
    @SerializedName("actionType")
    private String actionType;
    @Expose
    @SerializedName("startDate")
    private Long startDate;
    @Expose
    @SerializedName("endDate")
    private Long endDate;
    @Expose
    @SerializedName("duration")
    private Long duration;
    /**
     * Images and offers both stay null, not empty, when their keys are absent.
     */
    @Expose
    @SerializedName("images")
    private List<Image> images = null;
    @Expose
    @SerializedName("offers")
    private List<Offer> offers = null;

    public void setImages(List<Image> images) {
        this.images = images;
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

    public List<Offer> getOffers() {
        return offers;
    }

    public Long getStartDate() {
        return startDate;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }


    public String getActionType() {
        return actionType;
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }


    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Long getEndDate() {
        return endDate;
    }


    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getDuration() {
        return duration;
    }
}
