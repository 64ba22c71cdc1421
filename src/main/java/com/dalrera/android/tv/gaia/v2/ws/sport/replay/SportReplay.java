/*
 * Holds the sport replay response: one header tile and a list of body tiles, all
 * SportCategoryTile, each null when its JSON key is absent.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.replay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.tv.gaia.v2.ws.sport.common.SportCategoryTile;

import java.util.List;

public class SportReplay {

    @Expose
    @SerializedName("header")
    private SportCategoryTile header;
    @Expose
    @SerializedName("body")
    private List<SportCategoryTile> body;

    public void setHeader(SportCategoryTile header) {
        this.header = header;
    }

    public SportCategoryTile getHeader() {
        return header;
    }

    /**
     * Uses Object's output, so no field values appear.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public List<SportCategoryTile> getBody() {
        return body;
    }

    public void setBody(List<SportCategoryTile> body) {
        this.body = body;
    }
}
