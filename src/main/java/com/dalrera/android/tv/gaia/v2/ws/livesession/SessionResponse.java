/*
 * Parses the live-session answer and turns its raw strings and nullable numbers into typed values:
 * a Status from returnCode, an ErrorCode from errorCode, and delays in milliseconds.
 * getRefreshDelay combines these by choosing the waiting delay or the channel TTL according to the
 * status. getMaxDevices counts the listed devices. The caller stores index and the HTTP status
 * through their setters after the response arrives.
 */
package com.dalrera.android.tv.gaia.v2.ws.livesession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionResponse {

    @Expose
    @SerializedName("returnCode")
    private String returnCode;
    @Expose
    @SerializedName("errorCode")
    private String errorCode;
    @Expose
    @SerializedName("errorMsg")
    private String errorMsg;
    /**
     * Boxed so that a missing key stays null; the seconds getters below turn null into 0, and
     * waitingDelay is handled the same way.
     */
    @Expose
    @SerializedName("ttlChannel")
    private Integer ttlChannel;
    @Expose
    @SerializedName("waitingDelay")
    private Integer waitingDelay;
    @Expose
    @SerializedName("listDevice")
    private List<DeviceInfo> devices;

    private int index;

    /**
     * Not mapped from JSON; the HTTP status of the answer, set by the caller.
     */
    private transient int httpStatusCode;

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getIndex() {
        return index;
    }

    public String getReturnCode() {
        return returnCode;
    }

    /**
     * The Integer unboxes and widens to long, so 600 stays 600 and a missing value gives 0.
     */
    public long getTtlChannelSeconds() {
        return ttlChannel != null ? ttlChannel : 0;
    }

    /**
     * Multiplies as a long, so 600 seconds gives 600000 ms with no int overflow.
     */
    public long getTtlChannelMillis() {
        return getTtlChannelSeconds() * 1000;
    }

    /**
     * Compares ignoring case, so "gsl003" gives GSL003; a null code gives NULL, and any string not
     * listed gives UNKNOWN.
     */
    public ErrorCode getErrorCodeValue() {
        if (errorCode == null) {
            return ErrorCode.NULL;
        }

        if (errorCode.equalsIgnoreCase("GSL001")) {
            return ErrorCode.GSL001;

        } else if (errorCode.equalsIgnoreCase("GSL002")) {
            return ErrorCode.GSL002;

        } else if (errorCode.equalsIgnoreCase("GSL003")) {
            return ErrorCode.GSL003;

        } else if (errorCode.equalsIgnoreCase("GSL004")) {
            return ErrorCode.GSL004;

        } else if (errorCode.equalsIgnoreCase("GSL005")) {
            return ErrorCode.GSL005;

        } else if (errorCode.equalsIgnoreCase("GSL006")) {
            return ErrorCode.GSL006;

        } else if (errorCode.equalsIgnoreCase("GSL099")) {
            return ErrorCode.GSL099;
        }

        return ErrorCode.UNKNOWN;
    }

    /**
     * Only "failed", in any case, counts as a failure; a null, empty or other return code is taken
     * as success.
     */
    public Status getStatus() {
        if (returnCode != null && returnCode.equalsIgnoreCase("failed")) {
            return Status.FAILURE;
        }

        return Status.SUCCESS;
    }

    public long getWaitingDelaySeconds() {
        return waitingDelay != null ? waitingDelay : 0;
    }

    public long getWaitingDelayMillis() {
        return getWaitingDelaySeconds() * 1000;
    }

    /**
     * When to ask again: after the channel TTL when the session is granted, after the waiting
     * delay when it is not.
     */
    public long getRefreshDelay() {
        // For example, returnCode "FAILED" with waitingDelay 30 gives 30000 ms, while any other
        // code with ttlChannel 600 gives 600000 ms; a missing delay gives 0.
        return getStatus() == Status.FAILURE ? getWaitingDelayMillis() : getTtlChannelMillis();
    }

    /**
     * The number of devices allowed, as the number of devices the refusal lists as playing.
     */
    public int getMaxDevices() {
        // A missing listDevice key gives 0.
        return devices != null ? devices.size() : 0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String toString() {
        return "";
    }

    public enum ErrorCode {

        GSL001, GSL002, GSL003, GSL004, GSL005, GSL006, GSL099, NULL, UNKNOWN
    }

    public enum Status {

        SUCCESS, FAILURE
    }
}
