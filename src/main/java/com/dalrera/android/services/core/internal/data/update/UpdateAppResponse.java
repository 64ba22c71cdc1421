/*
 * Receives the JSON answer to SunService.fetchUpdateApp: Gson fills the identities and the
 * timestamp from their @SerializedName keys, and either getter returns null when the reply lacks
 * that key.
 */
package com.dalrera.android.services.core.internal.data.update;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.services.core.internal.data.Identities;

public class UpdateAppResponse {

    @Expose
    @SerializedName("identities")
    private Identities identities;

    @Expose
    @SerializedName("ts")
    private String ts;

    @Nullable
    public Identities getIdentities() {
        return identities;
    }

    @Nullable
    public String getTs() {
        return ts;
    }

    public void setIdentities(Identities identities) {
        this.identities = identities;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
