package com.dalrera.android.services.account.sfr.remote.data;

import app.serialization.annotations.Expose;
import app.serialization.annotations.SerializedName;

/**
 * Wrapper for the "ReponseGestionSecuriteVerifierLogin" key; the getter is null when that key is
 * absent.
 */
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
