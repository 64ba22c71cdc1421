/*
 * Wraps a single reference string read from the reference key; TransactionRequest nests it under
 * cardAlias.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.q;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardAlias {

    @Expose
    @SerializedName("reference")
    private String reference;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
