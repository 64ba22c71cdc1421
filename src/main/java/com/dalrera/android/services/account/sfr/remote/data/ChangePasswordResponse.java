/*
 * Holds the wsPasswordError object a password call may return; error stays null when that key is
 * absent from the JSON.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordResponse {

    @Expose
    @SerializedName("wsPasswordError")
    private CasAuthError error;

    public CasAuthError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "";
    }
}
