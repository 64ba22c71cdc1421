/*
 * Body sent to ask for a cart: the chosen service products, the promo codes and a delivery mode,
 * each written under the key in its @SerializedName.
 */
package com.welvelia.android.selfcare.ott.ws.ott.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.ws.ott.common.ServiceProduct;

import java.io.Serializable;
import java.util.List;

/**
 * Cart request.
 *
 */
public class CartRequest implements Serializable {

    @SerializedName("cart")
    @Expose
    private List<ServiceProduct> cart = null;

    @SerializedName("promoCode")
    @Expose
    private List<String> promoCode = null;

    @SerializedName("deliveryMode")
    @Expose
    private String deliveryMode;

    /**
     * Lists are stored as given, not copied. Example: one ServiceProduct("s1","p1"), null codes
     * and "home" give {"cart":[{"productId":"p1","serviceId":"s1"}],"deliveryMode":"home"}, since
     * Gson omits null fields by default.
     */
    public CartRequest(List<ServiceProduct> cart, List<String> promoCodes, String deliveryMode) {
        this.cart = cart;
        promoCode = promoCodes;
        this.deliveryMode = deliveryMode;
    }

    public List<ServiceProduct> getCart() {
        return cart;
    }

    public void setPromoCode(List<String> promoCode) {
        this.promoCode = promoCode;
    }

    public List<String> getPromoCode() {
        return promoCode;
    }

    public void setCart(List<ServiceProduct> cart) {
        this.cart = cart;
    }

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

}
