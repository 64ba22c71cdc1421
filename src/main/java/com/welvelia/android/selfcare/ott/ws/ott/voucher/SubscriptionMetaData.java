/*
 * Holds one Frequency read from the rrule key; ProductDetails carries it as its
 * subscriptionMetaData, and like ProductInfo it implements Serializable.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.welvelia.android.selfcare.ott.ws.ott.common.Frequency;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionMetaData implements java.io.Serializable {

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
