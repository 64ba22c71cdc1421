/*
 * Gson-mapped REPORT_USAGE response carrying the single "ts" value, kept as the raw string sent by
 * the server and null when absent.
 */
package com.dalrera.android.services.core.internal.data.report;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response body of the REPORT_USAGE call.
 */
public class ReportUsageResponse {

    @Expose
    @SerializedName("ts")
    private String ts;

    @Nullable
    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "";
    }
}
