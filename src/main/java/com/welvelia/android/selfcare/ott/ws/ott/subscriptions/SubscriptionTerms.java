/*
 * Groups a terms version string, an ActivationStatus read from the tva key and a TargetServiceLink
 * read from the _pims key.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SubscriptionTerms implements Serializable {

    @Expose
    @SerializedName("cguVersion")
    private String cguVersion;


    /**
     * The JSON key has a leading underscore that the Java field name drops; the annotation keeps
     * the two linked.
     */
    @SerializedName("_pims")
    @Expose
    private TargetServiceLink pims;



    /**
     * Reuses ActivationStatus, so the tva object carries an active flag and an integer value.
     */
    @Expose
    @SerializedName("tva")
    private ActivationStatus tva;

    public String getCguVersion() {
        return cguVersion;
    }

    public TargetServiceLink getPims() {
        return pims;
    }

    public ActivationStatus getTva() {
        return tva;
    }

    public void setCguVersion(String cguVersion) {
        this.cguVersion = cguVersion;
    }

    public void setPims(TargetServiceLink pims) {
        this.pims = pims;
    }

    public void setTva(ActivationStatus tva) {
        this.tva = tva;
    }
}
