/*
 * Reply of resetPasswordThroughSms. Gson fills error from wsPasswordError and notification from
 * notification, and whichever key the server omits stays null, so callers check both getters.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordSmsResponse {

    @Expose
    @SerializedName("wsPasswordError")
    private CasAuthError error;

    @Expose
    @SerializedName("notification")
    private ResetPasswordSmsContent notification;

    /**
     * A null value only means no wsPasswordError was sent; on its own it does not prove that a
     * notification was made.
     */
    public CasAuthError getError() {
        return error;
    }

    public ResetPasswordSmsContent getNotification() {
        return notification;
    }

    public void setError(CasAuthError error) {
        this.error = error;
    }

    public void setNotification(ResetPasswordSmsContent notification) {
        this.notification = notification;
    }

    @Override
    public String toString() {
        return "";
    }
}
