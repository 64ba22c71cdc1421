/*
 * Holds a catalog product as read from JSON (ids, names, description, category, links,
 * subscription details, modifications and conflicts) and converts it into the app's OttProduct.
 * The conversion copies only the catalog, service and product ids, the two names and the
 * description, and resolves two URLs from the links list by link type; category, product info,
 * subscription information and metadata, modifications and conflicts are not carried over. Each
 * list field starts null and stays null when its key is absent.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.welvelia.android.selfcare.ott.model.ott.OttProduct;
import com.welvelia.android.selfcare.ott.ws.ott.common.Link;
import com.welvelia.android.selfcare.ott.ws.ott.common.ServiceProduct;
import com.welvelia.android.selfcare.ott.ws.ott.common.SubscriptionInformation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductDetails {

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("subscriptionInformation")
    private SubscriptionInformation subscriptionInformation;

    @Expose
    @SerializedName("serviceName")
    private String serviceName;

    @Expose
    @SerializedName("productInfo")
    private ProductInfo productInfo;

    @Expose
    @SerializedName("productName")
    private String productName;

    /**
     * Searched by link type through Link.findHref for the highlight image and the cgu link; the
     * same list feeds both getters and toOttProduct.
     */
    @Expose
    @SerializedName("links")
    private List<Link> links = null;

    @Expose
    @SerializedName("productId")
    private String productId;

    /**
     * Each entry names only a serviceId; see ServiceRef.
     */
    @Expose
    @SerializedName("modifications")
    private List<ServiceRef> modifications = null;

    @Expose
    @SerializedName("serviceId")
    private String serviceId;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("catalogId")
    private String catalogId;

    @Expose
    @SerializedName("subscriptionMetaData")
    private SubscriptionMetaData subscriptionMetaData;

    /**
     * Entries are ServiceProduct objects from the common package, not ServiceRef like
     * modifications.
     */
    @Expose
    @SerializedName("conflicts")
    private List<ServiceProduct> conflicts = null;


    public String getCatalogId() {
        return catalogId;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Looks the href up on every call instead of caching it, so a later setLinks changes the
     * result.
     */
    public String getCguLink() {
        return Link.findHref(Link.LinkType.cgu_link, links);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Same lookup as getCguLink with the highlightImage type; toOttProduct uses it as the image
     * URL.
     */
    public String getHighlightImage() {
        return Link.findHref(Link.LinkType.highlightImage, links);
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public List<ServiceRef> getModifications() {
        return modifications;
    }

    public String getProductId() {
        return productId;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public String getProductName() {
        return productName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public SubscriptionInformation getSubscriptionInformation() {
        return subscriptionInformation;
    }

    public SubscriptionMetaData getSubscriptionMetaData() {
        return subscriptionMetaData;
    }

    /**
     * Builds a fresh OttProduct on every call; the image and cgu URLs come from the two link
     * lookups, so a change to links shows up the next time this is called. Fields are copied as
     * they stand, so null ids or names reach the builder as null.
     */
    public OttProduct toOttProduct() {
        return OttProduct.builder()
                .setCatalogId(catalogId)
                .setServiceId(serviceId)
                .setProductId(productId)
                .setServiceName(serviceName)
                .setProductName(productName)
                .setDescription(description)
                .setImageUrl(getHighlightImage())
                .setCguUrl(getCguLink())
                .build();
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ServiceProduct> getConflicts() {
        return conflicts;
    }

    public String getDescription() {
        return description;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setSubscriptionInformation(SubscriptionInformation subscriptionInformation) {
        this.subscriptionInformation = subscriptionInformation;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public void setModifications(List<ServiceRef> modifications) {
        this.modifications = modifications;
    }

    public void setSubscriptionMetaData(SubscriptionMetaData subscriptionMetaData) {
        this.subscriptionMetaData = subscriptionMetaData;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setConflicts(List<ServiceProduct> conflicts) {
        this.conflicts = conflicts;
    }
}
