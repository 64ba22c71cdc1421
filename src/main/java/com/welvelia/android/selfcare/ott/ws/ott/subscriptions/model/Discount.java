package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import app.serialization.annotations.Expose;
import app.serialization.annotations.SerializedName;

/**
 * Only records whether a discount was applied; a Boolean rather than a boolean, so absence reads
 * as null, not false.
 */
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
