/*
 * Models the top-level stores response; extending Store lets Gson also fill Store's fields from
 * the same JSON object, while three lists group stores as replay, vod and svod.
 */
package com.dalrera.android.tv.gaia.v2.ws.stores;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreGroups extends Store {
    @SerializedName("replayStores")
    private List<Store> replayStores = null;
    @SerializedName("vodStores")
    private List<Store> vodStores = null;
    @SerializedName("svodStores")
    private List<Store> svodStores = null;

    public List<Store> getReplayStores() {
        return replayStores;
    }

    public List<Store> getSvodStores() {
        return svodStores;
    }

    public List<Store> getVodStores() {
        return vodStores;
    }

    @Override
    public String toString() {
        return "";
    }
}
