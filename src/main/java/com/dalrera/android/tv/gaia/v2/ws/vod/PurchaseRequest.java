/*
 * Request body for the purchase call: the caller fills the offer and device details through the
 * setters, and the converter serializes the fields under their @SerializedName keys. There are no
 * getters, so the fields are read only during serialization.
 */
package com.dalrera.android.tv.gaia.v2.ws.vod;

import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {

    /**
     * A field that is never set stays null; with Gson's default settings null fields are left out
     * of the JSON rather than sent as null.
     */
    @SerializedName("offerId")
    private String offerId;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("deviceResolution")
    private String deviceResolution;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("osName")
    private String osName;

    @SerializedName("osVersion")
    private String osVersion;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceResolution(String deviceResolution) {
        this.deviceResolution = deviceResolution;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        return "";
    }
}
