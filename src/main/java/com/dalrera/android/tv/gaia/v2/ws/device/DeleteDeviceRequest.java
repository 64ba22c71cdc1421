/*
 * Gson request body for the newer device-delete endpoint, carrying a device id and a token.
 */
package com.dalrera.android.tv.gaia.v2.ws.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteDeviceRequest {

    /**
     * Leaves both fields null.
     */
    public DeleteDeviceRequest() {}

    public DeleteDeviceRequest(String deviceId, String token) {
        this.deviceId = deviceId;
        this.token = token;
    }

    @Expose
    @SerializedName("deviceId")
    private String deviceId;

    @Expose
    @SerializedName("token")
    private String token;

    @Override
    public String toString() {
        return "";
    }
}
