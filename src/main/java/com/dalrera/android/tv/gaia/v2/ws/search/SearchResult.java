/*
 * Keyword search reply that Gson fills from JSON, with one list of ProgramDetail for each key:
 * replay, vod, epg and svod.
 */
package com.dalrera.android.tv.gaia.v2.ws.search;

import api.model.ProgramDetail;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of a searchByKeyWord
 */
public class SearchResult {

    /**
     * Each list stays null when its key is missing, so callers must check for null before
     * iterating.
     */
    @SerializedName("replay")
    private List<ProgramDetail> replay = null;
    @SerializedName("vod")
    private List<ProgramDetail> vod = null;
    @SerializedName("epg")
    private List<ProgramDetail> epg = null;
    @SerializedName("svod")
    private List<ProgramDetail> svod = null;

    public List<ProgramDetail> getEpg() {
        return epg;
    }

    public List<ProgramDetail> getReplay() {
        return replay;
    }

    public List<ProgramDetail> getSvod() {
        return svod;
    }

    public List<ProgramDetail> getVod() {
        return vod;
    }

    @Override
    public String toString() {
        return "";
    }
}
