/*
 * Gson-mapped flag read from the JSON key apply, the same shape as Discount but a separate type;
 * null when the key is absent.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Promotion {

    @SerializedName("apply")
    @Expose
    private Boolean applied;

    public Boolean getApplied() {
        return applied;
    }

    public void setApplied(Boolean applied) {
        this.applied = applied;
    }
}
