/*
 * Holds one recording category returned by getCategories: its name and a url string, both null
 * when absent from the JSON.
 */
package com.dalrera.android.tv.gaia.v2.ws.npvr;

import com.google.gson.annotations.SerializedName;

public class RecordingCategory {

    @SerializedName("category")
    protected String category;

    @SerializedName("url")
    protected String url;

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "";
    }
}
