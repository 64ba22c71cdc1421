/*
 * Maps the JSON keys codeRetour and libelleRetour to code and message. Code is a boxed Integer, so
 * a missing key leaves it null, which is distinct from the success value 0.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Content of the email reset answer; a code of 0 means the mail was sent.
 */
public class ResetPasswordEmailContent {

    @Expose
    @SerializedName("codeRetour")
    private Integer code;

    @Expose
    @SerializedName("libelleRetour")
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(Integer code) {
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
