/*
 * Text summary of one cart line as the service sends it: catalog, service and product identifiers
 * and names, a description, and amount, discount, promo and freq fields. Every field is a String
 * taken verbatim from the JSON; nothing here parses, rounds or cross-checks them, so finalAmount
 * is not computed from initialAmount and the discount or promo fields. A key missing from the
 * response leaves the matching getter returning null.
 */
package com.welvelia.android.selfcare.ott.ws.ott.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemSummary implements Serializable {

    /**
     * serviceId and productId use the same key names as the ServiceProduct entries sent in a
     * CartRequest, while catalogId has no counterpart there.
     */
    @SerializedName("catalogId")
    @Expose
    private String catalogId;
    @SerializedName("serviceId")
    @Expose
    private String serviceId;
    @SerializedName("serviceName")
    @Expose
    private String serviceName;
    @SerializedName("productId")
    @Expose
    private String productId;
    @SerializedName("productName")
    @Expose
    private String productName;
    @SerializedName("productDescription")
    @Expose
    private String productDescription;
    /**
     * Amounts stay as text in whatever format the service chose, so any arithmetic or display
     * needs the caller to parse them and to handle null or malformed values.
     */
    @SerializedName("initialAmount")
    @Expose
    private String initialAmount;
    @SerializedName("freq")
    @Expose
    private String freq;
    /**
     * discount, discountDuration and discountAmount are three separate keys with no link enforced
     * between them; one may be present while the others are null.
     */
    @SerializedName("discount")
    @Expose
    private String discount;
    @SerializedName("discountDuration")
    @Expose
    private String discountDuration;
    @SerializedName("discountAmount")
    @Expose
    private String discountAmount;
    /**
     * promo and promoRelativeAmount are likewise independent strings read from their own keys.
     */
    @SerializedName("promo")
    @Expose
    private String promo;
    @SerializedName("promoRelativeAmount")
    @Expose
    private String promoRelativeAmount;
    @SerializedName("finalAmount")
    @Expose
    private String finalAmount;

    public String getCatalogId() {
        return catalogId;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountDuration() {
        return discountDuration;
    }

    public String getFinalAmount() {
        return finalAmount;
    }

    public String getFreq() {
        return freq;
    }

    public String getInitialAmount() {
        return initialAmount;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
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

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountDuration(String discountDuration) {
        this.discountDuration = discountDuration;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public void setInitialAmount(String initialAmount) {
        this.initialAmount = initialAmount;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public void setPromoRelativeAmount(String promoRelativeAmount) {
        this.promoRelativeAmount = promoRelativeAmount;
    }

    public String getPromo() {
        return promo;
    }

    public String getPromoRelativeAmount() {
        return promoRelativeAmount;
    }
}
