/*
 * Holds up to three StoreRef entries under the keys netgem, evo and labox; any key missing from
 * the JSON leaves its getter returning null.
 */
package com.dalrera.android.tv.gaia.v2.ws.stores;

import com.google.gson.annotations.SerializedName;

public class StoreProviders {

    @SerializedName("netgem")
    private StoreRef netgem;
    @SerializedName("evo")
    private StoreRef evo;
    @SerializedName("labox")
    private StoreRef labox;


    public StoreRef getEvo() {
        return evo;
    }

    public StoreRef getLabox() {
        return labox;
    }

    public StoreRef getNetgem() {
        return netgem;
    }

    @Override
    public String toString() {
        return "";
    }
}
