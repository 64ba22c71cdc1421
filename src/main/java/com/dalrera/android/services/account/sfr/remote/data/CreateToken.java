/*
 * Holds the three fields Gson fills from the JSON keys token, code and message. With no setters
 * and no constructor, instances get their values only from deserialization and are read through
 * the getters.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Content of "createToken": the token on success, or an error code (for example
 * BAD_CREDENTIALS_EXCEPTION) and its message on failure.
 */
public class CreateToken {

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("message")
    private String message;

    public String getToken() {
        return token;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Always empty, so the token never reaches the logs.
     */
    @Override
    public String toString() {
        return "";
    }
}
