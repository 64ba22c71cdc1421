package com.dalrera.android.tv.gaia.v2.ws.livesession;

import app.serialization.annotations.c_2;

/**
 * One device entry from a session response's device list.
 */
public class DeviceInfo {

    @c_2("app")
    private String app;

    @c_2("device")
    private String device;

    @c_2("nameDevice")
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
