/*
 * Pairs a service identifier with a product identifier, read from the serviceId and productId
 * keys; CatalogEntry holds a list of these as its recommendedProducts.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecommendedProduct {

    @Expose
    @SerializedName("serviceId")
    private String serviceId;

    @Expose
    @SerializedName("productId")
    private String productId;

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
