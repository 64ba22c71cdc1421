/*
 * Top-level object of the fetchUserProfile reply; the profile sits under the
 * ficheAccountManagerAndroid key, and the getter returns null when the server omits it.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpsLightResponse {

    @Expose
    @SerializedName("ficheAccountManagerAndroid")
    private UpsLightContent ficheAccountManagerAndroid;

    public UpsLightContent getFicheAccountManagerAndroid() {
        return ficheAccountManagerAndroid;
    }

    public void setFicheAccountManagerAndroid(UpsLightContent ficheAccountManagerAndroid) {
        this.ficheAccountManagerAndroid = ficheAccountManagerAndroid;
    }
}
