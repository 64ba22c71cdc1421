/*
 * Holds a home response that Gson fills from the watchings, highlights and recommendations keys,
 * each read back as a list of ProgramDetail through its getter.
 */
package com.dalrera.android.tv.gaia.v2.ws.home;

import api.model.ProgramDetail;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeCategories {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(HomeCategories.class);

    /**
     * Stays null when the response lacks the key, so callers must check before iterating; the same
     * holds for the other two lists.
     */
    @SerializedName("watchings")
    protected List<ProgramDetail> watchings;

    @SerializedName("highlights")
    protected List<ProgramDetail> highlights;

    @SerializedName("recommendations")
    protected List<ProgramDetail> recommendations;

    public List<ProgramDetail> getHighlights() {
        return highlights;
    }

    public List<ProgramDetail> getRecommendations() {
        return recommendations;
    }

    public List<ProgramDetail> getWatchings() {
        return watchings;
    }

    @Override
    public String toString() {
        return "";
    }
}
