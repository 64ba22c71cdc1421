/*
 * Holds the body of the app initialisation call, which Gson writes under the keys named below.
 * Callers fill it through the setters. No field has a default, so any field left unset stays null
 * and its getter returns null.
 */
package com.dalrera.android.services.core.internal.data.init;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.services.common.api.data.Trigger;
import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;

public class InitAppRequest {

    /**
     * The timestamp travels as a string whose format is set by the caller.
     */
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
    @SerializedName("os")
    private Os os;
    @Expose
    @SerializedName("network")
    private Network network;
    /**
     * Trigger comes from the common API package, unlike the other nested objects, which come from
     * this module's data package.
     */
    @Expose
    @SerializedName("trigger")
    private Trigger trigger;
    /**
     * Boxed so the count can be left out; by default Gson omits null fields when writing, so an
     * unset count sends no offlineSessions key rather than 0.
     */
    @Expose
    @SerializedName("offlineSessions")
    private Integer offlineSessions;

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
    public Integer getOfflineSessions() {
        return offlineSessions;
    }

    @Nullable
    public Os getOs() {
        return os;
    }

    @Nullable
    public Trigger getTrigger() {
        return trigger;
    }

    @Nullable
    public String getTs() {
        return ts;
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

    public void setOfflineSessions(Integer offlineSessions) {
        this.offlineSessions = offlineSessions;
    }

    public void setOs(Os os) {
        this.os = os;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "";
    }
}
