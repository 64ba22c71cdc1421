/*
 * Gson-mapped record of the ways content can be cast or output, plus a minimum resolution; the
 * values are read only through getters once parsed.
 */
package api.model;

import com.google.gson.annotations.SerializedName;

public class CastCapabilities {

    @SerializedName("airplay")
    private boolean airplay;

    @SerializedName("chromecast")
    private boolean chromecast;

    @SerializedName("hdmi")
    private boolean hdmi;

    @SerializedName("lan")
    private boolean lan;

    /**
     * Boxed so that an absent key stays null rather than 0; callers must check it before unboxing.
     */
    @SerializedName("minResolution")
    private Integer minResolution;

    public Integer getMinResolution() {
        return minResolution;
    }

    public boolean isAirplay() {
        return airplay;
    }

    public boolean isChromecast() {
        return chromecast;
    }

    public boolean isHdmi() {
        return hdmi;
    }

    public boolean isLan() {
        return lan;
    }

    @Override
    public String toString() {
        return "";
    }
}
