/*
 * Holds the remaining and maximum recording quota in minutes, read by Gson. Both fields are boxed,
 * so a missing key gives null rather than 0, and callers must check before unboxing.
 */
package com.dalrera.android.tv.gaia.v2.ws.npvr;

import com.google.gson.annotations.SerializedName;

public class RecordingQuota {

    @SerializedName("remainingMinutes")
    protected Integer remainingMinutes;

    @SerializedName("maximumMinutes")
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
