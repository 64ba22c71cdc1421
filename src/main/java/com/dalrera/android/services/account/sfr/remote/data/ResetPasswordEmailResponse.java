/*
 * Parsed reply of resetPasswordThroughEmail; the content lives under the case-sensitive
 * ReponseGestionTokenCreerToken key, and a reply without that exact key leaves
 * getResetPasswordContent returning null.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordEmailResponse {

    @Expose
    @SerializedName("ReponseGestionTokenCreerToken")
    private ResetPasswordEmailContent resetPasswordContent;

    public ResetPasswordEmailContent getResetPasswordContent() {
        return resetPasswordContent;
    }

    public void setResetPasswordContent(ResetPasswordEmailContent resetPasswordContent) {
        this.resetPasswordContent = resetPasswordContent;
    }

    @Override
    public String toString() {
        return "";
    }
}
