/*
 * Holds a cart as Gson maps it from JSON: a list of CartItem entries, an untyped reco value, a
 * PriceTotal and a bundle PromoDiscount. Each field reads the key named in its @SerializedName,
 * and a key missing from the response leaves its field null.
 */
package com.welvelia.android.selfcare.ott.ws.ott.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Cart implements Serializable {

    @SerializedName("cartItems")
    @Expose
    private List<CartItem> cartItems = null;
    /**
     * Declared as Object, so Gson fills it with whatever generic structure the JSON holds, such as
     * a map, list, string, number or boolean.
     */
    @SerializedName("reco")
    @Expose
    private Object reco;
    @SerializedName("total")
    @Expose
    private PriceTotal total;
    @SerializedName("bundlePromo")
    @Expose
    private PromoDiscount bundlePromo;

    public void setCartItems(List<CartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    public Object getReco() {
        return reco;
    }

    public PriceTotal getTotal() {
        return total;
    }

    public PromoDiscount getBundlePromo() {
        return bundlePromo;
    }

    public void setBundlePromo(PromoDiscount bundlePromo) {
        this.bundlePromo = bundlePromo;
    }

    public void setReco(Object reco) {
        this.reco = reco;
    }

    public void setTotal(PriceTotal total) {
        this.total = total;
    }
}
