package com.dalrera.android.tv.gaia.v2.ws.home;

import api.model.ProgramDetail;

import app.serialization.annotations.c_2;

import java.util.List;

/**
 * Holds the three program lists of a home response; any list absent from the payload stays null
 * rather than empty.
 */
public class HomeCategories {

    private static final h.b.c_2 LOGGER = h.b.d_2.a(HomeCategories.class);

    @c_2("watchings")
    protected List<ProgramDetail> watchings;

    @c_2("highlights")
    protected List<ProgramDetail> highlights;

    @c_2("recommendations")
    protected List<ProgramDetail> recommendations;

    /**
     * May return null when the response had no highlights.
     */
    public List<ProgramDetail> getHighlights() {
        return highlights;
    }

    /**
     * May return null when the response had no recommendations.
     */
    public List<ProgramDetail> getRecommendations() {
        return recommendations;
    }

    /**
     * May return null when the response had no watchings.
     */
    public List<ProgramDetail> getWatchings() {
        return watchings;
    }

    @Override
    public String toString() {
        return "";
    }
}
