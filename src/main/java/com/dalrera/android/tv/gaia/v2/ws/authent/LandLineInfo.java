/*
 * Gson model of one landline entry in the v2 user profile, with infrastructure, operator and
 * status strings that are each null when absent from the JSON; UserProfileV2.getLandLines returns
 * a list of these.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LandLineInfo {

    private static final Logger logger = LoggerFactory.getLogger(LandLineInfo.class);

    @SerializedName("infrastructure")
    private String infrastructure;

    @SerializedName("operator")
    private String operator;

    @SerializedName("status")
    private String status;

    public String getInfrastructure() {
        return infrastructure;
    }

    public String getOperator() {
        return operator;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "";
    }
}
