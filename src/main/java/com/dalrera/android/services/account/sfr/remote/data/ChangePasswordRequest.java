/*
 * Request body for changePassword: the msisdn handled by the parent VerifyLoginRequest plus the
 * current and new passwords, which Gson writes alongside the inherited fields.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest extends VerifyLoginRequest {

    @Expose
    @SerializedName("currentPassword")
    private String currentPassword;

    @Expose
    @SerializedName("newPassword")
    private String newPassword;

    public ChangePasswordRequest(@NonNull String msisdn, @NonNull String currentPassword, @NonNull String newPassword) {
        super(msisdn);
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    /**
     * Returns an empty string, so logging this request prints neither password.
     */
    @Override
    public String toString() {
        return "";
    }
}
