/*
 * Gson model of a request body that groups application, device, network and operating-system
 * descriptions with a timestamp string. Each part is set separately through its setter. Each part
 * is written under the key named in its @SerializedName annotation, and @Expose includes it when
 * Gson is set to exclude unannotated fields.
 */
package com.dalrera.android.services.core.internal.data.get;

import android.support.annotation.Nullable;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAppRequest {

    @Expose
    @SerializedName(value = "application")
    private Application application;

    @Expose
    @SerializedName(value = "device")
    private Device device;

    @Expose
    @SerializedName(value = "network")
    private Network network;

    @Expose
    @SerializedName(value = "os")
    private Os os;

    /**
     * ts is a plain string with no enforced format. It stays null until setTs is called.
     */
    @Expose
    @SerializedName(value = "ts")
    private String ts;

    @Nullable
    public String getTs() {
        return ts;
    }

    public void setTs(String value) {
        this.ts = value;
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    public void setDevice(Device value) {
        this.device = value;
    }

    @Nullable
    public Os getOs() {
        return os;
    }

    public void setOs(Os value) {
        this.os = value;
    }

    @Nullable
    public Application getApplication() {
        return application;
    }

    public void setApplication(Application value) {
        this.application = value;
    }

    @Nullable
    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network value) {
        this.network = value;
    }

    @Override
    public String toString() {
        return "";
    }
}
