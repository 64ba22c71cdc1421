/*
 * Receives the JSON reply of SlimPayService.finishOrder. Gson fills the five fields by their
 * serialized names and leaves any key missing from the reply as null.
 */
package com.welvelia.android.selfcare.ott.ws.slimpay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    /**
     * Status and timestamp are boxed Integers, so a missing key reads as null rather than 0, and
     * callers must check before unboxing.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("timestamp")
    @Expose
    private Integer timestamp;
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("message")
    @Expose
    private String message;

    public void setStatus(Integer status) {
        this.status=status;
    }

    public void setTimestamp(Integer st) {
        this.timestamp=st;
    }

    public String getPath() {
        return path;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public String getError() {
        return this.error;
    }

    public String getMessage() {
        return this.message;
    }

    public void setPath(String path) {
        this.path=path;
    }

    public void setError(String error) {
        this.error=error;
    }

    public void setMessage(String message) {
        this.message=message;
    }
}
