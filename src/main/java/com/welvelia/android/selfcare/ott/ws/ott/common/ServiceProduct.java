/*
 * Pair of service and product identifiers, used as the entries of a CartRequest and as the
 * conflicts listed on a CartItem.
 */
package com.welvelia.android.selfcare.ott.ws.ott.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Service product for a cart item
 *
 */
public class ServiceProduct {
    @Expose
    @SerializedName("productId")
    private String productId;
    @Expose
    @SerializedName("serviceId")
    private String serviceId;

    /**
     * Takes serviceId first and productId second, the reverse of the field declaration order, so
     * swapped arguments silently send the wrong ids.
     */
    public ServiceProduct(String serviceId, String productId) {
        this.serviceId = serviceId;
        this.productId = productId;
    }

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
