/*
 * Links a source service to a target service. Gson maps it from JSON, and it implements
 * Serializable.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * TargetServiceLink
 */
public class TargetServiceLink implements Serializable {
    @SerializedName("target_service")
    @Expose
    private String targetService;

    /**
     * sourceService is read from and written to the JSON key "p1". Only the annotation ties the
     * two together, so the field can be renamed freely but the key cannot.
     */
    @SerializedName("p1")
    @Expose
    private String sourceService;

    public String getSourceService() {
        return sourceService;
    }

    public String getTargetService() {
        return targetService;
    }

    public void setSourceService(String sourceService) {
        this.sourceService = sourceService;
    }

    public void setTargetService(String targetService) {
        this.targetService = targetService;
    }
}
