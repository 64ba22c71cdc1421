/*
 * Holds one entry of the sport discover response, which Gson fills from JSON by matching each
 * @SerializedName key to a field; the discover web service returns a list of these. Besides its
 * text fields it nests a banner, a list of DiscoverProduct entries and a list of images. Its
 * setters let code build or adjust an entry by hand.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.discover;

import api.model.Image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscoverItem {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("shortSynopsis")
    private String shortSynopsis;
    @Expose
    @SerializedName("longSynopsis")
    private String longSynopsis;
    @Expose
    @SerializedName("banner")
    private GaiaV2DiscoverBanner banner;
    @Expose
    @SerializedName("products")
    private List<DiscoverProduct> products = null;
    @Expose
    @SerializedName("images")
    private List<Image> images = null;
    @Expose
    @SerializedName("textButton")
    private String textButton;

    public void setLongSynopsis(String longSynopsis) {
        this.longSynopsis = longSynopsis;
    }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    public String getLongSynopsis() {
        return longSynopsis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public String getTextButton() {
        return textButton;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Prints every field, with the banner, products and images shown through their own
        // toString; null fields print as null.
        return "GaiaV2Discover{" +
                "title='" + title + '\'' +
                ", shortSynopsis='" + shortSynopsis + '\'' +
                ", longSynopsis='" + longSynopsis + '\'' +
                ", banner=" + banner +
                ", products=" + products +
                ", images=" + images +
                ", textButton='" + textButton + '\'' +
                '}';
    }

    public GaiaV2DiscoverBanner getBanner() {
        return banner;
    }

    public void setProducts(List<DiscoverProduct> products) {
        this.products = products;
    }

    public void setTextButton(String textButton) {
        this.textButton = textButton;
    }

    public List<DiscoverProduct> getProducts() {
        return products;
    }

    public void setBanner(GaiaV2DiscoverBanner banner) {
        this.banner = banner;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
