/*
 * Holds the sport home response read by Gson: a list of category tiles and an optional index
 * marking one highlighted category.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.home;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.tv.gaia.v2.ws.sport.common.SportCategoryTile;

import java.util.List;

public class SportHome {

    /**
     * Boxed Integer, so an absent key gives null; nothing here checks it against the size of
     * categories, so callers must bound it before indexing.
     */
    @Expose
    @SerializedName("highlightedCategoryIndex")
    private Integer highlightedCategoryIndex;

    @Expose
    @SerializedName("categories")
    private List<SportCategoryTile> categories;


    public void setHighlightedCategoryIndex(Integer highlightedCategoryIndex) {
        this.highlightedCategoryIndex = highlightedCategoryIndex;
    }

    @Nullable
    public Integer getHighlightedCategoryIndex() {
        return highlightedCategoryIndex;
    }

    /**
     * Falls back to Object's output of class name and hash code, so logs show no field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    @Nullable
    public List<SportCategoryTile> getCategories() {
        return categories;
    }

    public void setCategories(List<SportCategoryTile> categories) {
        this.categories = categories;
    }
}
