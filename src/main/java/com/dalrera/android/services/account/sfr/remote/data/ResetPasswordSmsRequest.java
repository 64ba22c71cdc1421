/*
 * Body for resetPasswordThroughSms and base class of ResetPasswordEmailRequest: the msisdn held by
 * VerifyLoginRequest plus a notificationMedia string.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordSmsRequest extends VerifyLoginRequest {

    @Expose
    @SerializedName("notificationMedia")
    private String notificationMedia;

    /**
     * Subclasses pass their notificationMedia through here, so any field added in this class also
     * reaches ResetPasswordEmailRequest.
     */
    public ResetPasswordSmsRequest(@NonNull String msisdn, @NonNull String notificationMedia) {
        super(msisdn);
        this.notificationMedia = notificationMedia;
    }

    public String getNotificationMedia() {
        return notificationMedia;
    }

    public void setNotificationMedia(String notificationMedia) {
        this.notificationMedia = notificationMedia;
    }
}
