/*
 * Gson model of the single ott object in the v2 user profile, carrying operator and status
 * strings; both getters return null when the key is missing.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OttInfo {

    private static final Logger logger = LoggerFactory.getLogger(OttInfo.class);

    @SerializedName("operator")
    private String operator;

    @SerializedName("status")
    private String status;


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
