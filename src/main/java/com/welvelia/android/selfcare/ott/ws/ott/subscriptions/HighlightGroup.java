package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Groupe de produit mis en avant.
 */
public class HighlightGroup {
    /**
     * Description
     */
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Produits à mettre en avant
     */
    @SerializedName("highlightProducts")
    @Expose
    private List<ProductReference> highlightProducts = null;

    /**
     * Description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Produits à mettre en avant
     */
    public List<ProductReference> getHighlightProducts() {
        // Null, not empty, when "highlightProducts" is absent.
        return highlightProducts;
    }

    /**
     * Description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Produits à mettre en avant
     */
    public void setHighlightProducts(List<ProductReference> highlightProducts) {
        this.highlightProducts = highlightProducts;
    }
}
