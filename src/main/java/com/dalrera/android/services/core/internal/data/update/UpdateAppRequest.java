/*
 * Holds the body that SunService.fetchUpdateApp posts. It has the same timestamp, application,
 * device, network and OS fields as the usage report, with an identities block where that report
 * has sessions. Fields are filled only through the setters, so every getter may return null until
 * the caller has set that part, and Gson writes each field under its @SerializedName key.
 */
package com.dalrera.android.services.core.internal.data.update;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Identities;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;

public class UpdateAppRequest {

    @Expose
    @SerializedName("ts")
    private String ts;

    @Expose
    @SerializedName("application")
    private Application application;

    @Expose
    @SerializedName("device")
    private Device device;

    @Expose
    @SerializedName("network")
    private Network network;

    @Expose
    @SerializedName("os")
    private Os os;

    /**
     * Goes up with the request; UpdateAppResponse brings back an identities block of the same
     * type.
     */
    @Expose
    @SerializedName("identities")
    private Identities identities;

    @Nullable
    public String getTs() {
        return ts;
    }

    @Nullable
    public Application getApplication() {
        return application;
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    @Nullable
    public Network getNetwork() {
        return network;
    }

    @Nullable
    public Os getOs() {
        return os;
    }

    @Nullable
    public Identities getIdentities() {
        return identities;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setOs(Os os) {
        this.os = os;
    }

    public void setIdentities(Identities identities) {
        this.identities = identities;
    }

    /**
     * Returns an empty string instead of the field values, so printing or logging the request
     * shows none of its contents.
     */
    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
