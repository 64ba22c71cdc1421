/*
 * Wraps the two parts of a payment reply, a SlimpayResponse and an OttResponse, each parsed from
 * its own key; either part is null if its key is absent.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.p;

import com.google.gson.annotations.SerializedName;

public class PaymentResponse {

    @SerializedName("slimpayResponse")
    private SlimpayResponse slimpayResponse;

    @SerializedName("ottResponse")
    private OttResponse ottResponse;


    public OttResponse getOttResponse() {
        return ottResponse;
    }

    public SlimpayResponse getSlimpayResponse() {
        return slimpayResponse;
    }
}
