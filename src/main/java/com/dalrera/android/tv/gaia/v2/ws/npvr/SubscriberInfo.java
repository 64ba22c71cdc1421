/*
 * Holds the response of getAllRecordsQuota, which bundles the subscriber's recordings list with a
 * RecordingQuota. Each is null when its key is missing from the JSON.
 */
package com.dalrera.android.tv.gaia.v2.ws.npvr;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriberInfo {

    @SerializedName("recordings")
    private List<Recording> recordings = null;

    @SerializedName("quota")
    private RecordingQuota quota;

    public RecordingQuota getQuota() {
        return this.quota;
    }

    public List<Recording> getRecordings() {
        return this.recordings;
    }

    @Override
    public String toString() {
        return "";
    }
}
