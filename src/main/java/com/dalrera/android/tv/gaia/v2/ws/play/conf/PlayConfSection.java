/*
 * One section of a discover row, filled by Gson from JSON: its type, an element count and the
 * stores it draws from.
 */
package com.dalrera.android.tv.gaia.v2.ws.play.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayConfSection {

    /**
     * Read from "nbElements"; it stays 0 when that key is missing.
     */
    @SerializedName("nbElements")
    private int elementCount;
    @SerializedName("type")
    private String type;
    @SerializedName("stores")
    private List<PlayConfStore> stores;

    public int getElementCount() {
        return elementCount;
    }

    public List<PlayConfStore> getStores() {
        return stores;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
