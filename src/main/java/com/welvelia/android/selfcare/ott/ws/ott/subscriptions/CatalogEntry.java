/*
 * Maps one catalog entry of a JSON response onto plain fields through Gson. Each field's JSON key
 * comes from @SerializedName, and @Expose keeps the field visible when Gson is built to handle
 * only exposed fields. The lists start as null and stay null when their key is absent, so callers
 * must check them before iterating. The nested _catalogData object is parsed into a
 * HighlightGroup, and the links into Link items. No method checks or copies its input; the getters
 * return the stored references themselves.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvelia.android.selfcare.ott.ws.ott.common.Link;
import java.util.List;

/**
 * Définit une entrée de catalogue.
 */
public class CatalogEntry {

    /**
     * Le nom du service.
     */
    @Expose
    @SerializedName("serviceName")
    private String serviceName;

    /**
     * La liste d'éligibilité.
     */
    @Expose
    @SerializedName("eligibility")
    private List<String> eligibility = null;

    /**
     * La description.
     */
    @Expose
    @SerializedName("description")
    private String description;

    /**
     * La liste de recommandations.
     */
    @Expose
    @SerializedName("recommendedProducts")
    private List<RecommendedProduct> recommendedProducts = null;

    /**
     * La catégorie.
     */
    @Expose
    @SerializedName("category")
    private String category;

    /**
     * La liste de liens.
     */
    @Expose
    @SerializedName("links")
    private List<Link> links = null;

    /**
     * Indique si le blocage géographique s'applique.
     */
    @Expose
    @SerializedName("geoBlocking")
    private Boolean geoBlocking;

    /**
     * L'ordre d'affichage.
     */
    @Expose
    @SerializedName("order")
    private Integer order;

    /**
     * Les données de catalogue du service.
     */
    @SerializedName("_catalogData")
    @Expose
    private HighlightGroup catalogData;


    /**
     * Order is boxed, so a missing order key yields null, and unboxing that null, for example
     * while sorting, throws NullPointerException.
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getCategory() {
        return category;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Returns the list Gson built, not a copy, so a change made through it alters this entry.
     */
    public List<String> getEligibility() {
        return eligibility;
    }

    /**
     * Null when the geoBlocking key is absent, which differs from false.
     */
    public Boolean getGeoBlocking() {
        return geoBlocking;
    }

    public List<Link> getLinks() {
        return links;
    }

    public Integer getOrder() {
        return order;
    }

    public List<RecommendedProduct> getRecommendedProducts() {
        return recommendedProducts;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setEligibility(List<String> eligibility) {
        this.eligibility = eligibility;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRecommendedProducts(List<RecommendedProduct> recommendedProducts) {
        this.recommendedProducts = recommendedProducts;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public String getDescription() {
        return description;
    }

    public void setGeoBlocking(Boolean geoBlocking) {
        this.geoBlocking = geoBlocking;
    }



    /**
     * Filled from the _catalogData key, the only key in this class with a leading underscore.
     */
    public HighlightGroup getCatalogData() {
        return catalogData;
    }

    public void setCatalogData(HighlightGroup catalogData) {
        this.catalogData = catalogData;
    }
}
