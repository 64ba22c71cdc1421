/*
 * Holds the status string and message of a recording-service reply. getStatusCode maps the string
 * onto the StatusCode enum and uses UNKNOWN for codes the enum does not list.
 */
package com.dalrera.android.tv.gaia.v2.ws.npvr;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class NpvrResponse {

    @SerializedName("status")
    protected String status;

    @SerializedName("message")
    protected String message;

    // null when there is no status, or when it is GA0000 and ignoreSuccess is set
    @Nullable
    public StatusCode getStatusCode(boolean ignoreSuccess) {
        if (TextUtils.isEmpty(status)) {
            return null;
        }

        try {
            // valueOf needs an exact, case-sensitive match, so "ga0101" or any unlisted code
            // throws and yields UNKNOWN.
            StatusCode resultCode = StatusCode.valueOf(this.status);
            // For example, GA0000 is returned when ignoreSuccess is false, while GA0101 is
            // returned whatever the flag.
            if (resultCode != StatusCode.GA0000 || !ignoreSuccess) {
                return resultCode;
            }
        } catch (IllegalArgumentException e) {
            return StatusCode.UNKNOWN;
        }

        return null;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public enum StatusCode {
        GA0101, GA0102, GA0103, GA0104, GA0105, GA0106,
        GA0202,
        GA0402,
        GA0000,
        GA0203,
        GA0401,
        GA0201,
        UNKNOWN // an unknown status code.
    }
}
