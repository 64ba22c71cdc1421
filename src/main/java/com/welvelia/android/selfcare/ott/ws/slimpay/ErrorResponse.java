package com.welvelia.android.selfcare.ott.ws.slimpay;

import app.serialization.annotations.a_2;
import app.serialization.annotations.c_2;

/**
 * Body returned by user-approvals; every field is a boxed type so it stays null when the key is
 * absent from the response.
 */
public class ErrorResponse {
    @c_2("status")
    @a_2
    private Integer status;
    /**
     * Timestamp is held as a 32-bit Integer, so a value in milliseconds would not fit and cannot
     * be read into it.
     */
    @c_2("timestamp")
    @a_2
    private Integer timestamp;
    @c_2("path")
    @a_2
    private String path;
    @c_2("error")
    @a_2
    private String error;
    @c_2("message")
    @a_2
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

    public void setPath(String p) {
        this.path=p;
    }

    public void setError(String p) {
        this.error=p;
    }

    public void setMessage(String p) {
        this.message=p;
    }
}
