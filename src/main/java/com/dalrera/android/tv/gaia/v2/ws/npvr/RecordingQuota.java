package com.dalrera.android.tv.gaia.v2.ws.npvr;

import app.serialization.annotations.c_2;

/**
 * Both values are boxed and stay null when the payload omits them.
 */
public class RecordingQuota {

    @c_2("remainingMinutes")
    protected Integer remainingMinutes;

    @c_2("maximumMinutes")
    protected Integer maximumMinutes;

    public Integer getMaximumMinutes() {
        return this.maximumMinutes;
    }

    public Integer getRemainingMinutes() {
        return this.remainingMinutes;
    }

    @Override
    public String toString() {
        return "";
    }
}
