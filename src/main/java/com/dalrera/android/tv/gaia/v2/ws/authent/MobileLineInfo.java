/*
 * Gson model of one mobile line entry in the v2 user profile, with msisdn, operator and status
 * strings read from keys of the same names and returned unchanged, or null when absent.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileLineInfo {

    private static final Logger logger = LoggerFactory.getLogger(MobileLineInfo.class);

    @SerializedName("msisdn")
    private String msisdn;

    @SerializedName("operator")
    private String operator;

    @SerializedName("status")
    private String status;


    public String getMsisdn() {
        return msisdn;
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
