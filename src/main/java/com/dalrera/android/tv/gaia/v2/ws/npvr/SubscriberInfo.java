package com.dalrera.android.tv.gaia.v2.ws.npvr;

import app.serialization.annotations.c_2;

import java.util.List;

/**
 * Response of the subscriber endpoint: the recordings plus the quota.
 */
public class SubscriberInfo {

    /**
     * Stays null when the payload omits recordings.
     */
    @c_2("recordings")
    private List<Recording> recordings = null;

    @c_2("quota")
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
