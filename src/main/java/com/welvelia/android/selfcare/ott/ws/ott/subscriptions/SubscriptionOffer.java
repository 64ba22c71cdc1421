/*
 * Describes one offer as Gson decodes it from JSON: a display order, a publication flag, a product
 * name and nested subscription data. It also holds lists of modifications, conflicts and links,
 * plus extra product, service and satellite-offer objects. Every field has a plain getter and
 * setter, with no logic or checks between them, so the object holds exactly what the JSON or the
 * last setter gave it.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.ws.ott.common.Link;
import com.welvelia.android.selfcare.ott.ws.ott.common.ServiceProduct;
import com.welvelia.android.selfcare.ott.ws.ott.common.SubscriptionInformation;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.ProductInfo;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.SubscriptionMetaData;

import java.util.List;

/**
 * The order and published fields are boxed, so a key missing from the JSON reads back as null
 * rather than 0 or false. Callers must check for null before unboxing either value.
 */
public class SubscriptionOffer {
    /**
     * Ordre d'affichage
     */
    @SerializedName("order")
    @Expose
    private Integer order;

    /**
     * Nom du produit
     */
    @SerializedName("productName")
    @Expose
    private String productName;

    @SerializedName("published")
    @Expose
    private Boolean published;

    /**
     * Uses the same SubscriptionInformation type that Subscription holds, so code that reads this
     * block can serve both models.
     */
    @SerializedName("subscriptionInformation")
    @Expose
    private SubscriptionInformation subscriptionInformation;

    @SerializedName("subscriptionMetaData")
    @Expose
    private SubscriptionMetaData subscriptionMetaData;

    /**
     * Modifications
     */
    @SerializedName("modifications")
    @Expose
    private List<ServiceModification> modifications = null;

    /**
     * Conflits
     */
    @SerializedName("conflicts")
    @Expose
    private List<ServiceProduct> conflicts = null;

    /**
     * Liens
     */
    @SerializedName("links")
    @Expose
    private List<Link> links = null;

    /**
     * Donnée complémentaire du produit
     */
    @SerializedName("productInfo")
    @Expose
    private ProductInfo productInfo;

    /**
     * Donnée complémentaire du service
     */
    @SerializedName("_serviceData")
    @Expose
    private ServiceData serviceData;


    /**
     * Information à propos de l'offre satellite
     */
    @SerializedName("satelliteOffer")
    @Expose
    private SatelliteOffer satelliteOffer;

    /**
     * Takes a boxed Integer, so null can be stored and getOrder will return it unchanged.
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Liens
     */
    public List<Link> getLinks() {
        return links;
    }

    /**
     * Modifications
     */
    public List<ServiceModification> getModifications() {
        // Returns the stored list reference itself. It is null when the modifications key was
        // absent, and any change made through it changes this offer.
        return modifications;
    }

    /**
     * Ordre d'affichage
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * Donnée complémentaire du produit
     */
    public ProductInfo getProductInfo() {
        return productInfo;
    }

    /**
     * Nom du produit
     */
    public String getProductName() {
        return productName;
    }

    /**
     * May return null when the JSON omits published, so a direct use in an if condition would need
     * a null check first.
     */
    public Boolean getPublished() {
        return published;
    }

    public SatelliteOffer getSatelliteOffer() {
        return satelliteOffer;
    }

    /**
     * Donnée complémentaire du service
     */
    public ServiceData getServiceData() {
        // The value comes from the JSON key "_serviceData", which has a leading underscore that
        // the field name drops.
        return serviceData;
    }

    public SubscriptionInformation getSubscriptionInformation() {
        return subscriptionInformation;
    }

    public SubscriptionMetaData getSubscriptionMetaData() {
        return subscriptionMetaData;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Liens
     */
    public void setLinks(List<Link> links) {
        this.links = links;
    }

    /**
     * Modifications
     */
    public void setModifications(List<ServiceModification> modifications) {
        this.modifications = modifications;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public void setSubscriptionInformation(SubscriptionInformation subscriptionInformation) {
        this.subscriptionInformation = subscriptionInformation;
    }

    public void setSubscriptionMetaData(SubscriptionMetaData subscriptionMetaData) {
        this.subscriptionMetaData = subscriptionMetaData;
    }

    /**
     * Entries are ServiceProduct objects, a different element type from the ServiceModification
     * entries in modifications.
     */
    public List<ServiceProduct> getConflicts() {
        return conflicts;
    }

    public void setConflicts(List<ServiceProduct> conflicts) {
        this.conflicts = conflicts;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    /**
     * Donnée complémentaire du service
     */
    public void setServiceData(ServiceData serviceData) {
        // Replaces the reference only. The next serialization writes it under "_serviceData".
        this.serviceData = serviceData;
    }

    public void setSatelliteOffer(SatelliteOffer satelliteOffer) {
        this.satelliteOffer = satelliteOffer;
    }
}
