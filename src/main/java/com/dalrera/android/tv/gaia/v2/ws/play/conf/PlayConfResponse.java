/*
 * Root of the play configuration that Gson fills from JSON. It holds a list of discover rows, each
 * row holding sections of stores, plus a flat list of store ids.
 */
package com.dalrera.android.tv.gaia.v2.ws.play.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayConfResponse {

    @SerializedName("onDemandDiscoverRows")
    private List<PlayConfRow> onDemandDiscoverRows;
    @SerializedName("kidsStoreIdList")
    private List<String> kidsStoreIdList;

    public List<String> getKidsStoreIdList() {
        return kidsStoreIdList;
    }

    public List<PlayConfRow> getOnDemandDiscoverRows() {
        return onDemandDiscoverRows;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
