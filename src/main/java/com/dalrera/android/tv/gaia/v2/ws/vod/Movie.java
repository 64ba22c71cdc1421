/*
 * Movie detail model that Gson fills from the movie endpoints and that Season also uses for each
 * entry of its episodes list; it adds genre, year, synopsis, cast, audio version and number to the
 * inherited ProgramDetail fields.
 */
package com.dalrera.android.tv.gaia.v2.ws.vod;

import api.model.ProgramDetail;
import com.google.gson.annotations.SerializedName;

public class Movie extends ProgramDetail {

    @SerializedName("genre")
    private String genre;

    @SerializedName("year")
    private Integer year;

    @SerializedName("synopsis")
    private String synopsis;

    /**
     * Stays null, not an empty list, when the response has no casting key.
     */
    @SerializedName("casting")
    private java.util.List<Cast> casting = null;

    @SerializedName("audioVersion")
    private String audioVersion;

    @SerializedName("number")
    private Integer number;

    public String getSynopsis() {
        return synopsis;
    }

    public Integer getYear() {
        return year;
    }

    public String getAudioVersion() {
        return audioVersion;
    }

    public java.util.List<Cast> getCasting() {
        return casting;
    }

    public String getGenre() {
        return genre;
    }

    public Integer getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "";
    }
}
