/*
 * Device description written with the JSON keys constructor, model, year and id. The fields carry
 * @SerializedName but no @Expose, so a Gson built to exclude fields without @Expose would write
 * none of them.
 */
package com.welvelia.android.selfcare.ott.ws.ott.common;

import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.model.ott.OttDevice;

/**
 * Device information
 *
 */
public class DeviceInfo {
    @SerializedName("constructor")
    private String make;
    @SerializedName("model")
    private String model;
    @SerializedName("year")
    private String year;
    @SerializedName("id")
    private String deviceId;

    public DeviceInfo(String constructor, String model, String year, String deviceId) {
        this.make = constructor;
        this.model = model;
        this.year = year;
        this.deviceId = deviceId;
    }

    /**
     * Returns null for a null device; otherwise copies getConstructor into make and the serial
     * number into deviceId, which is written under "id".
     */
    public static DeviceInfo fromDevice(OttDevice ottDevice) {
        return ottDevice != null? new DeviceInfo(ottDevice.getConstructor(), ottDevice.getModel(), ottDevice.getYear(), ottDevice.getSerialNumber()) : null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getModel() {
        return model;
    }

    public String getYear() {
        return year;
    }

    public String getMake() {
        return make;
    }

    @Override
    public String toString() {
        return "";
    }
}
