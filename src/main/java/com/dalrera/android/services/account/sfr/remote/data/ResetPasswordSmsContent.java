/*
 * Notification details inside a ResetPasswordSmsResponse: the address a reset was sent to and the
 * media used, both plain strings copied from the JSON.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordSmsContent {

    /**
     * Mapped from the notificationAdresse key, which is spelled differently from the field;
     * changing the annotation value would leave this field null.
     */
    @Expose
    @SerializedName("notificationAdresse")
    private String notificationAddress;

    @Expose
    @SerializedName("notificationMedia")
    private String notificationMedia;

    public String getNotificationAddress() {
        return notificationAddress;
    }

    public String getNotificationMedia() {
        return notificationMedia;
    }

    public void setNotificationAddress(String notificationAddress) {
        this.notificationAddress = notificationAddress;
    }

    public void setNotificationMedia(String notificationMedia) {
        this.notificationMedia = notificationMedia;
    }

    @Override
    public String toString() {
        return "";
    }
}
