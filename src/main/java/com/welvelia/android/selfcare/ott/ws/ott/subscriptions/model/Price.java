/*
 * Pair of amounts read from the JSON keys TTC and HT; both are boxed Doubles, so either may be
 * null, and nothing here checks how they relate.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Price {
    @SerializedName("TTC")
    @Expose
    private Double ttc;
    @SerializedName("HT")
    @Expose
    private Double ht;

    public Double getHt() {
        return ht;
    }

    public Double getTtc() {
        return ttc;
    }

    public void setHt(Double ht) {
        this.ht = ht;
    }

    public void setTtc(Double ttc) {
        this.ttc = ttc;
    }

}
