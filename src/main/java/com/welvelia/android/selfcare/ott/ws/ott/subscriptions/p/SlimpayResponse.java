/*
 * Holds a numeric code and a contents string from the slimpayResponse part of a PaymentResponse;
 * with no setters, both stay as parsed.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.p;

import com.google.gson.annotations.SerializedName;

public class SlimpayResponse {

    @SerializedName("code")
    private Integer code;

    @SerializedName("contents")
    private String contents;

    public Integer getCode() {
        return code;
    }

    public String getContents() {
        return contents;
    }
}
