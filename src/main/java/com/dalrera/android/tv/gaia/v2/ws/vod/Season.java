/*
 * Season model nested in Series.seasons and returned by the season endpoints; Gson fills it from
 * JSON, and it holds its episodes as Movie objects. Every field here has both a getter and a
 * setter.
 */
package com.dalrera.android.tv.gaia.v2.ws.vod;

import api.model.ProgramDetail;
import com.google.gson.annotations.SerializedName;

public class Season extends ProgramDetail {

    @SerializedName("year")
    private Integer year;

    /**
     * Boxed Integer, so a missing number stays null instead of defaulting to 0; callers must
     * null-check before unboxing.
     */
    @SerializedName("number")
    private Integer number;

    @SerializedName("genre")
    private String genre;

    @SerializedName("synopsis")
    private String synopsis;

    @SerializedName("casting")
    private java.util.List<Cast> casting = null;

    /**
     * Each episode is a full Movie carrying its own number, synopsis and cast; the list is null if
     * the key is absent.
     */
    @SerializedName("episodes")
    private java.util.List<Movie> episodes = null;

    public String getSynopsis() {
        return synopsis;
    }

    public Integer getYear() {
        return year;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public java.util.List<Cast> getCasting() {
        return casting;
    }

    public java.util.List<Movie> getEpisodes() {
        return episodes;
    }

    public String getGenre() {
        return genre;
    }

    public Integer getNumber() {
        return number;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setEpisodes(java.util.List<Movie> episodes) {
        this.episodes = episodes;
    }

    public void setCasting(java.util.List<Cast> casting) {
        this.casting = casting;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    @Override
    public String toString() {
        return "";
    }
}
