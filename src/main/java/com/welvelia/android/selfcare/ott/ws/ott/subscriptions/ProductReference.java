/*
 * Pairs a product identifier with a service identifier, both decoded by Gson under JSON keys
 * matching the field names. Either field stays null when its key is absent, and nothing checks
 * that the pair belongs together.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductReference {
    @SerializedName("productId")
    @Expose
    private String productId;

    @SerializedName("serviceId")
    @Expose
    private String serviceId;

    public String getProductId() {
        return productId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
