/*
 * Poll settings from the init reply; both values are boxed so a missing key stays null, and the
 * getters turn that into 0.
 */
package com.dalrera.android.services.core.internal.data.init;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Polls {


    @Expose
    @SerializedName("nps")
    private Integer nps;


    @Expose
    @SerializedName("redirectToStore")
    private Integer redirectToStore;


    /**
     * For the JSON {"redirectToStore": 1} this returns 0, and getRedirectToStore returns 1.
     */
    public int getNps() {
        return nps != null ? nps : 0;
    }


    public int getRedirectToStore() {
        return redirectToStore != null ? redirectToStore : 0;
    }

    public void setNps(Integer nps) {
        this.nps = nps;
    }

    public void setRedirectToStore(Integer redirectToStore) {
        this.redirectToStore = redirectToStore;
    }

    @Override
    public String toString() {
        return "";
    }
}
