/*
 * Per-item category string plus the validBillingStatus and forceCreditCard flags for one cart
 * line.
 */
package com.welvelia.android.selfcare.ott.ws.ott.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemInfo implements Serializable {

    @SerializedName("category")
    @Expose
    private String category;
    /**
     * Both flags are boxed Boolean, so an absent key yields null rather than false; unboxing one
     * in an if or a boolean assignment throws NullPointerException, whereas Boolean.TRUE.equals
     * treats null as false.
     */
    @SerializedName("validBillingStatus")
    @Expose
    private Boolean validBillingStatus;
    @SerializedName("forceCreditCard")
    @Expose
    private Boolean forceCreditCard;

    public String getCategory() {
        return category;
    }

    public void setValidBillingStatus(Boolean validBillingStatus) {
        this.validBillingStatus = validBillingStatus;
    }

    public Boolean getValidBillingStatus() {
        return validBillingStatus;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Boolean getForceCreditCard() {
        return forceCreditCard;
    }

    public void setForceCreditCard(Boolean forceCreditCard) {
        this.forceCreditCard = forceCreditCard;
    }
}
