/*
 * Gson-mapped flag object whose only field is a boxed Boolean read from the JSON key apply; it
 * stays null when that key is absent.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Discount {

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
