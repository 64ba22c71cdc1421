/*
 * One discover row of the play configuration: a label and the sections read from the JSON key
 * "assets", which the getters hand out as they are held.
 */
package com.dalrera.android.tv.gaia.v2.ws.play.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayConfRow {

    @SerializedName("label")
    private String label;
    @SerializedName("assets")
    private List<PlayConfSection> assets;

    public List<PlayConfSection> getAssets() {
        return assets;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
