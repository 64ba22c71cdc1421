/*
 * Gson-mapped product details of a subscription: three identifiers (catalog, service, product) and
 * three display strings (service name, service description, product name). All six fields are
 * plain strings that are null when their key is absent, and the accessors store and return them
 * without checks. Subscription2 reaches this object through its subscription key.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SubscriptionInfo {

    /**
     * catalogId, serviceId and productId use the same JSON keys that SubscriptionRequest sends, so
     * values read here can be passed into a new request unchanged.
     */
    @SerializedName("catalogId")
    @Expose
    private String catalogId;

    @SerializedName("serviceId")
    @Expose
    private String serviceId;

    @SerializedName("productId")
    @Expose
    private String productId;

    /**
     * Names and description are text for display; nothing here links them to the ids or validates
     * them.
     */
    @SerializedName("serviceName")
    @Expose
    private String serviceName;

    @SerializedName("serviceDescription")
    @Expose
    private String serviceDescription;

    @SerializedName("productName")
    @Expose
    private String productName;

    public String getCatalogId() {
        return catalogId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
