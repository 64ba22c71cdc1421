/*
 * Gson model of one entry of the CMS offers catalog, which toOffer turns into the OttOffer used
 * for purchase. Each JSON key matches its field name, and @Expose marks every field for Gson when
 * the parser requires that annotation. Being Serializable, an instance can be put whole into an
 * intent.
 */
package com.welvelia.android.selfcare.ott.ws.cms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.model.ott.OttProduct;

import java.io.Serializable;

/**
 * Offer of the CMS catalog: the product ids, its card image and icon, and the offer type.
 * Serializable so it can travel as an intent extra to the subscribe activity.
 */
public class CmsOffer implements Serializable {

    /**
     * Named kinds of offer. The type field stays a raw String, so Gson stores whatever text the
     * JSON holds, whether or not this enum knows it.
     */
    public enum OfferType {
        OTT,
        CMS
    }

    @Expose
    @SerializedName("catalogId")
    private String catalogId;

    @Expose
    @SerializedName("serviceId")
    private String serviceId;

    @Expose
    @SerializedName("productId")
    private String productId;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("iconUrl")
    private String iconUrl;

    @Expose
    @SerializedName("type")
    private String type;

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The offer to purchase: a product carrying this offer's ids and image, without voucher.
     */
    public OttOffer toOffer() {
        // Only the catalog, service and product ids and the image go into the product. iconUrl and
        // type are left out, no voucher is set on the offer, and null fields reach the builders as
        // they are.
        OttProduct product = OttProduct.builder()
                .setCatalogId(catalogId)
                .setServiceId(serviceId)
                .setProductId(productId)
                .setImageUrl(imageUrl)
                .build();
        return OttOffer.builder().setProduct(product).build();
    }
}
