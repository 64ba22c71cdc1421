/*
 * Response whose "cart" key is read into a Cart, alongside the members inherited from
 * RequestErrorWrapper; when the key is absent getCart returns null, so callers check that before
 * reading items or totals.
 */
package com.welvelia.android.selfcare.ott.ws.ott.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.ws.ott.errors.RequestErrorWrapper;

import java.io.Serializable;

/**
 * Response holding a cart
 *
  */
public class CartResponse extends RequestErrorWrapper implements Serializable {

    @SerializedName("cart")
    @Expose
    private Cart cart;

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public Cart getCart() {
        return cart;
    }
}
