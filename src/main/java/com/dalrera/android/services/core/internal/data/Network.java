/*
 * Holds network connection details as nullable fields that Gson maps to JSON, with a getter and a
 * setter for each. One field is a nested Ags object rather than a string.
 */
package com.dalrera.android.services.core.internal.data;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapping object used in webservice usage
 */
public class Network {

    @Expose
    @SerializedName("carrierIPAddress")
    private String carrierIPAddress;
    /**
     * The Java name differs from the JSON key, because Gson reads and writes this field as
     * operator. Renaming the field leaves the JSON unchanged, but changing the annotation changes
     * the key on the wire.
     */
    @Expose
    @SerializedName("operator")
    private String operatorName;
    @Expose
    @SerializedName("bearer")
    private String bearer;
    @Expose
    @SerializedName("simCode")
    private String simCode;
    /**
     * Written as a nested JSON object under the key ags; null when that key is absent.
     */
    @Expose
    @SerializedName("ags")
    private Ags ags;
    @Expose
    @SerializedName("ssid")
    private String ssid;

    @Nullable
    public Ags getAgs() {
        return ags;
    }

    public void setAgs(Ags ags) {
        this.ags = ags;
    }

    @Nullable
    public String getBearer() {
        return bearer;
    }

    public void setBearer(String bearer) {
        this.bearer = bearer;
    }

    @Nullable
    public String getCarrierIPAddress() {
        return carrierIPAddress;
    }

    public void setCarrierIPAddress(String carrierIPAddress) {
        this.carrierIPAddress = carrierIPAddress;
    }

    @Nullable
    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    @Nullable
    public String getSimCode() {
        return simCode;
    }

    public void setSimCode(String simCode) {
        this.simCode = simCode;
    }

    @Nullable
    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public Network() {
    }

    @Override
    public String toString() {
        return "";
    }
}
