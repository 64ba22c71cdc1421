/*
 * One store reference inside a section, read from JSON by Gson: the store id and the category ids
 * listed under that store.
 */
package com.dalrera.android.tv.gaia.v2.ws.play.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayConfStore {

    @SerializedName("storeId")
    private String storeId;
    @SerializedName("categoryIdList")
    private List<String> categoryIdList;

    public List<String> getCategoryIdList() {
        return categoryIdList;
    }

    public String getStoreId() {
        return storeId;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
