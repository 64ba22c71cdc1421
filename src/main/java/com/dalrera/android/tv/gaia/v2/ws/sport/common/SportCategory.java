/*
 * A sport category as read by Gson: name, description, images, subcategory tiles and product
 * tiles. It is the reply type of the category content call. Every field has both a getter and a
 * setter, so code can also build or adjust one by hand.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.common;

import api.model.Image;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportCategory {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("images")
    private List<Image> images;
    /**
     * Subcategories arrive as SportCategoryTile entries and products as SportTile entries; either
     * list is null when its key is missing.
     */
    @Expose
    @SerializedName("subCategories")
    private List<SportCategoryTile> subCategories;
    @Expose
    @SerializedName("products")
    private List<SportTile> products;

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SportTile> getProducts() {
        return products;
    }

    public List<SportCategoryTile> getSubCategories() {
        return subCategories;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setSubCategories(List<SportCategoryTile> subCategories) {
        this.subCategories = subCategories;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setProducts(List<SportTile> products) {
        this.products = products;
    }
}
