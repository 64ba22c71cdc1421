/*
 * Body for resetPasswordThroughEmail, built on the SMS request so it carries the msisdn and
 * notificationMedia plus a notificationEndUser flag, all written by Gson into one flat JSON
 * object.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordEmailRequest extends ResetPasswordSmsRequest {

    @Expose
    @SerializedName("notificationEndUser")
    private boolean notificationEndUser;

    /**
     * notificationEndUser is a primitive, so it is always serialized, as false unless set
     * otherwise.
     */
    public ResetPasswordEmailRequest(@NonNull String msisdn, @NonNull String notificationMedia, boolean notificationEndUser) {
        super(msisdn, notificationMedia);
        this.notificationEndUser = notificationEndUser;
    }

    public boolean getNotificationEndUser() {
        return notificationEndUser;
    }

    public void setNotificationEndUser(boolean notificationEndUser) {
        this.notificationEndUser = notificationEndUser;
    }
}
