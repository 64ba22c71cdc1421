/*
 * Holds one entry of the listDevice array in SessionResponse: the app, device and device-name
 * strings that Gson reads from JSON. Each field stays null when its key is absent.
 */
package com.dalrera.android.tv.gaia.v2.ws.livesession;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @SerializedName("app")
    private String app;

    @SerializedName("device")
    private String device;

    @SerializedName("nameDevice")
    private String nameDevice;

    public String getApp() {
        return app;
    }

    public String getDevice() {
        return device;
    }

    public String getNameDevice() {
        return nameDevice;
    }

    @Override
    public String toString() {
        return "";
    }
}
