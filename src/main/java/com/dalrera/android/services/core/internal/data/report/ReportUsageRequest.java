/*
 * Holds the body of a usage report, which SunService.fetchReportUsage posts and Gson writes as
 * JSON under the @SerializedName keys. No field is set at construction, so the caller fills the
 * timestamp, device, application, network, OS and sessions through the setters before sending.
 * Each getter may return null for any part not yet set, and @Expose matters only when the Gson
 * instance is built to skip fields that lack it.
 */
package com.dalrera.android.services.core.internal.data.report;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;
import com.dalrera.android.services.core.internal.data.Session;

import java.util.List;

public class ReportUsageRequest {

    @Expose
    @SerializedName("ts")
    private String ts;

    @Expose
    @SerializedName("device")
    private Device device;

    @Expose
    @SerializedName("application")
    private Application application;

    @Expose
    @SerializedName("network")
    private Network network;

    @Expose
    @SerializedName("os")
    private Os os;

    /**
     * Stays null until set, so with Gson's default of skipping null fields an unset list is left
     * out of the JSON rather than written as an empty array.
     */
    @Expose
    @SerializedName("sessions")
    private List<Session> sessions = null;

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
    public List<Session> getSessions() {
        return sessions;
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

    public void setOs(Os os) {
        this.os = os;
    }

    public void setSessions(List<Session> sessions) {
        this.sessions = sessions;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    /**
     * Returns Object's default class name and hash, not the field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
