package com.dalrera.android.tv.gaia.v2.ws.reco;

import com.google.gson.annotations.SerializedName;

/** Used to parse the response of the getMoods API */
public class RecoItem {

    /**
     * Protected rather than private, so subclasses can read or set the id directly.
     */
    @SerializedName("id")
    protected String itemId;
    @SerializedName("title")
    private String title;

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "";
    }
}
