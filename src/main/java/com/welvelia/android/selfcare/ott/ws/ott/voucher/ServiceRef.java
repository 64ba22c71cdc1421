/*
 * Minimal reference carrying only a serviceId; ProductDetails keeps a list of these as its
 * modifications.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceRef {

    @Expose
    @SerializedName("serviceId")
    private String serviceId;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
