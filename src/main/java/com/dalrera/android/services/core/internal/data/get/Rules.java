/*
 * Gson model holding two Rule entries, read from the "existing" and "oobe" JSON keys. Either stays
 * null if its key is missing.
 */
package com.dalrera.android.services.core.internal.data.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rules {

    @Expose
    @SerializedName(value = "existing")
    private Rule existing;

    @Expose
    @SerializedName(value = "oobe")
    private Rule oobe;

    public Rule getExisting() {
        return existing;
    }

    public void setExisting(Rule value) {
        this.existing = value;
    }

    public Rule getOobe() {
        return oobe;
    }

    public void setOobe(Rule value) {
        this.oobe = value;
    }

    @Override
    public String toString() {
        return "";
    }
}
