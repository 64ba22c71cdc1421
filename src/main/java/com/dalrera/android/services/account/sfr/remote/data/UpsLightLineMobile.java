/*
 * Line subtype filled from the JSON keys msisdn, statutCSU and segment. It overrides the parent's
 * number and CSU status getters and answers getNumber from the msisdn field. Its toString override
 * returns an empty string.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Mobile-line entry of "lignesMobiles"; the number it reports is its msisdn.
 */
public class UpsLightLineMobile extends UpsLightLine {

    @Expose
    @SerializedName("msisdn")
    private String msisdn;

    @Expose
    @SerializedName("statutCSU")
    private String csuStatus;

    @Expose
    @SerializedName("segment")
    private String segment;

    public String getMsisdn() {
        return msisdn;
    }

    @Override
    public String getCsuStatus() {
        return csuStatus;
    }

    /**
     * Reads the same field as getMsisdn, so setMsisdn changes both getters and they always agree.
     */
    @Override
    public String getNumber() {
        return msisdn;
    }

    public String getSegment() {
        return segment;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setCsuStatus(String csuStatus) {
        this.csuStatus = csuStatus;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    @Override
    public String toString() {
        return "";
    }
}
