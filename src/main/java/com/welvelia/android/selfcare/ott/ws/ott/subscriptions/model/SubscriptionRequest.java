/*
 * Body sent to create a subscription: three identifiers choosing what is bought (catalog, service,
 * product), three sale details (method, location, employee) and an optional promo code, all plain
 * strings. The constructor sets every field at once and the setters can change any of them before
 * the object is handed to Gson for serialization. No value is checked, trimmed or defaulted here,
 * so what the caller passes is exactly what goes into the JSON.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SubscriptionRequest {
    @SerializedName("catalogId")
    private String catalogId;

    @SerializedName("serviceId")
    private String serviceId;

    @SerializedName("productId")
    private String productId;

    /**
     * The three sale fields describe how and where the sale is made and are sent as given, empty
     * strings included.
     */
    @SerializedName("saleMethod")
    private String saleMethod;

    @SerializedName("saleLocation")
    private String saleLocation;

    @SerializedName("saleEmployee")
    private String saleEmployee;

    /**
     * May be null; with Gson's default settings a null field is left out of the JSON body instead
     * of being sent as null.
     */
    @SerializedName("promoCode")
    private String promoCode;


    /**
     * Arguments follow field order: catalogId, serviceId, productId, saleMethod, saleLocation,
     * saleEmployee, promoCode. All seven are strings, so two swapped arguments still compile and
     * silently send wrong values.
     */
    public SubscriptionRequest(String catalogId,
                               String serviceId,
                               String productId,
                               String saleMethod,
                               String saleLocation,
                               String saleEmployee,
                               String promoCode) {
        this.catalogId = catalogId;
        this.serviceId = serviceId;
        this.productId = productId;
        this.saleMethod = saleMethod;
        this.saleLocation = saleLocation;
        this.saleEmployee = saleEmployee;
        this.promoCode = promoCode;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getSaleEmployee() {
        return saleEmployee;
    }

    public String getSaleLocation() {
        return saleLocation;
    }

    public String getSaleMethod() {
        return saleMethod;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setSaleEmployee(String saleEmployee) {
        this.saleEmployee = saleEmployee;
    }

    public void setSaleLocation(String saleLocation) {
        this.saleLocation = saleLocation;
    }

    public void setSaleMethod(String saleMethod) {
        this.saleMethod = saleMethod;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
