package com.welvelia.android.selfcare.ott.ws.ott.eligibility;

import app.serialization.annotations.Expose;
import app.serialization.annotations.SerializedName;

/**
 * Wraps the "eligibility" object; null when the payload omits it.
 */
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
