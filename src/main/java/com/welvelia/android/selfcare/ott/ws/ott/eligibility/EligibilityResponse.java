/*
 * Top-level eligibility reply whose "eligibility" object becomes a ChannelOptions; getEligibility
 * returns null when that key is absent.
 */
package com.welvelia.android.selfcare.ott.ws.ott.eligibility;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EligibilityResponse {
    @Expose
    @SerializedName("eligibility")
    private ChannelOptions eligibility;

    public ChannelOptions getEligibility() {
        return eligibility;
    }

    public void setEligibility(ChannelOptions eligibility) {
        this.eligibility = eligibility;
    }
}
