package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.welvelia.android.selfcare.ott.ws.ott.common.Frequency;

import app.serialization.annotations.Expose;
import app.serialization.annotations.SerializedName;

/**
 * Holds the "rrule" recurrence, parsed into Frequency.
 */
public class SubscriptionMetaData {

    @Expose
    @SerializedName("rrule")
    private Frequency rrule;

    public Frequency getRrule() {
        return rrule;
    }

    public void setRrule(Frequency rrule) {
        this.rrule = rrule;
    }
}
