/*
 * Links a subscription's product, service and catalog identifiers, read from snake_case keys, to
 * the SubscriptionOffer parsed from the nested data object. The identifiers and the offer are set
 * independently, and nothing checks that they agree.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionItem {

    /**
     * L'identifiant de produit.
     */
    @Expose
    @SerializedName("product_id")
    private String productId;

    /**
     * L'identifiant de service.
     */
    @Expose
    @SerializedName("service_id")
    private String serviceId;

    /**
     * Les données de souscription.
     */
    @Expose
    @SerializedName("data")
    private SubscriptionOffer data;

    /**
     * L'identifiant du catalogue.
     */
    @Expose
    @SerializedName("catalog_id")
    private String catalogId;



    public String getCatalogId() {
        return catalogId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Null when the response has no data key, even if the identifiers are present.
     */
    public SubscriptionOffer getData() {
        return data;
    }

    public String getProductId() {
        return productId;
    }

    public void setData(SubscriptionOffer data) {
        this.data = data;
    }
}
