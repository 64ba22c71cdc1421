/*
 * Pairs a device with an application in an immutable holder whose two fields are set once by the
 * constructor and written by Gson under their @SerializedName keys.
 */
package com.dalrera.android.services.core.internal.data.use;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;

public class UseAppRequest {

    @Expose
    @SerializedName("device")
    private final Device device;

    @Expose
    @SerializedName("application")
    private final Application application;

    public UseAppRequest(@NonNull Device device, @NonNull Application application) {
        this.device = device;
        this.application = application;
    }

    @NonNull
    public Application getApplication() {
        return application;
    }

    @NonNull
    public Device getDevice() {
        return device;
    }

    @Override
    public String toString() {
        return "";
    }
}
