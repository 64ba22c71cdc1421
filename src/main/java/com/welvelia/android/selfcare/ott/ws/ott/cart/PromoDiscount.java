/*
 * Bundle-level promotion held by a Cart, with discount and discountAmount strings read from their
 * own keys; each is null when its key is missing, and the whole object is null when the cart has
 * no bundlePromo.
 */
package com.welvelia.android.selfcare.ott.ws.ott.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromoDiscount implements Serializable {

    @Expose
    @SerializedName("discount")
    private String discount;
    @Expose
    @SerializedName("discountAmount")
    private String discountAmount;

    public String getDiscount() {
        return discount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

}
