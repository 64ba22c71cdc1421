/*
 * Groups two lists of WsIdentity, one under the JSON key networkIdentities and one under
 * applicationIdentities, for Gson to read or write.
 */
package com.dalrera.android.services.core.internal.data;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapping object used in webservice usage
 */
public class Identities {
    /**
     * Both lists start null and stay null when Gson reads JSON that lacks the key, so callers must
     * handle null separately from an empty list. The setters keep the caller's own list rather
     * than a copy.
     */
    @Expose
    @SerializedName("networkIdentities")
    private List<WsIdentity> networkIdentities = null;
    @Expose
    @SerializedName("applicationIdentities")
    private List<WsIdentity> applicationIdentities = null;

    @Nullable
    public List<WsIdentity> getApplicationIdentities() {
        return applicationIdentities;
    }

    public void setApplicationIdentities(List<WsIdentity> applicationIdentities) {
        this.applicationIdentities = applicationIdentities;
    }

    @Nullable
    public List<WsIdentity> getNetworkIdentities() {
        return networkIdentities;
    }

    public void setNetworkIdentities(List<WsIdentity> networkIdentities) {
        this.networkIdentities = networkIdentities;
    }

    @Override
    public String toString() {
        return "";
    }
}
