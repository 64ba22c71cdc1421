/*
 * Wraps a single id string read from the JSON id key.
 */
package com.dalrera.android.tv.gaia.v2.ws.stores;

import com.google.gson.annotations.SerializedName;

public class StoreRef {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "";
    }

}
