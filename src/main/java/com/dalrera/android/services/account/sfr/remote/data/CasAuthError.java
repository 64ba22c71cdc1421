/*
 * Gson-mapped error block whose two fields map to the JSON keys code and message. Its toString
 * override returns an empty string, so printing an instance shows neither field.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error block of the password services ("wsPasswordError"): the code names the exception, for
 * example InvalidOldPasswordException, and the message is the server's text.
 */
public class CasAuthError {

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("message")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "";
    }
}
