/*
 * Top-level series model from the series endpoints; with Season and Movie it forms a three-level
 * tree of series, seasons and episodes that Gson fills in one pass. Fields stay null when their
 * keys are missing, and each field has a setter, so code can replace any of them after parsing.
 */
package com.dalrera.android.tv.gaia.v2.ws.vod;

import api.model.ProgramDetail;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Series extends ProgramDetail {

    @SerializedName("year")
    @Expose
    private Integer year;

    @SerializedName("genre")
    @Expose
    private String genre;

    @SerializedName("synopsis")
    @Expose
    private String synopsis;

    @SerializedName("casting")
    @Expose
    private java.util.List<Cast> casting = null;

    @SerializedName("seasons")
    @Expose
    private java.util.List<Season> seasons = null;


    public Integer getYear() {
        return year;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public java.util.List<Cast> getCasting() {
        return casting;
    }

    public String getGenre() {
        return genre;
    }

    public java.util.List<Season> getSeasons() {
        return seasons;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public void setSeasons(java.util.List<Season> seasons) {
        this.seasons = seasons;
    }

    public void setCasting(java.util.List<Cast> casting) {
        this.casting = casting;
    }

    @Override
    public String toString() {
        return "";
    }
}
