package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Identifiant d'un service associé à une contrainte.
 */
public class ServiceModification {
    /**
     * Identifiant du service associé à une contrainte
     */
    @SerializedName("serviceId")
    @Expose
    private String serviceId;

    /**
     * Identifiant du service associé à une contrainte
     */
    public String getServiceId() {
        // Null when "serviceId" is absent from the payload.
        return serviceId;
    }

    /**
     * Identifiant du service associé à une contrainte
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
