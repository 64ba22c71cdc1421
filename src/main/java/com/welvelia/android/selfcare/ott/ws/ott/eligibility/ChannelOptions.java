/*
 * Eligibility flags read from two upper-case JSON keys into camel-case fields; each Boolean is
 * null when its key is absent, and callers must keep that apart from false.
 */
package com.welvelia.android.selfcare.ott.ws.ott.eligibility;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelOptions {
    @Expose
    @SerializedName("BEIN")
    private Boolean bein;

    @Expose
    @SerializedName("SFRSPORT")
    private Boolean sfrSport;

    public Boolean getBein() {
        return bein;
    }

    public Boolean getSfrSport() {
        return sfrSport;
    }

    public void setBein(Boolean bein) {
        this.bein = bein;
    }

    public void setSfrSport(Boolean sfrSport) {
        this.sfrSport = sfrSport;
    }
}
