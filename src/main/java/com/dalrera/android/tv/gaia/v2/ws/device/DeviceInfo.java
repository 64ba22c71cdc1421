/*
 * Gson model for one entry of the device list responses. Of its eight mapped fields, only deviceId
 * and deviceName have accessors.
 */
package com.dalrera.android.tv.gaia.v2.ws.device;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfo {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceInfo.class);

    /**
     * Each string stays null when the response omits its key, because Gson leaves missing fields
     * unset.
     */
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("osName")
    private String osName;

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("resolution")
    private String resolution;

    @SerializedName("description")
    private String description;

    @SerializedName("logon")
    private String logon;

    @Override
    public String toString() {
        return "";
    }

    /**
     * Returns null if the entry came back without a deviceId.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
