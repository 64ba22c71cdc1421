/*
 * Top-level reply of verifyResetPasswordNotification; the content sits under
 * ReponseGestionSecuriteVerifierLogin and is null when that key is missing, so callers check it
 * before calling isValidResponse.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyLoginResponse {

    @Expose
    @SerializedName("ReponseGestionSecuriteVerifierLogin")
    private VerifyLoginContent verifyLoginContent;

    public VerifyLoginContent getVerifyLoginContent() {
        return verifyLoginContent;
    }

    public void setVerifyLoginContent(VerifyLoginContent verifyLoginContent) {
        this.verifyLoginContent = verifyLoginContent;
    }
}
