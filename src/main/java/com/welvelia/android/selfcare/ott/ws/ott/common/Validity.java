/*
 * Validity period with from and to kept as strings, converted to the model's OttValidity by
 * passing both unchanged to its builder.
 */
package com.welvelia.android.selfcare.ott.ws.ott.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.model.ott.OttValidity;

public class Validity {
    @Expose
    @SerializedName("from")
    private String from;

    @Expose
    @SerializedName("to")
    private String to;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public OttValidity toValidity() {
        return OttValidity.builder().setFrom(from).setTo(to).build();
    }

    /**
     * With from "a" and to null this yields Validity={from=a, to=null, }.
     */
    @Override
    public String toString() {
        return Validity.class.getSimpleName()+"={from="+from+", to="+to+", }";
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
