/*
 * Request body with a single msisdn field, serialized under the same key. The constructor marks it
 * @NonNull, while setMsisdn has no annotation. Subclasses inherit both the field and the empty
 * toString.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the verify-login call; the reset and change-password requests extend it, so each of
 * them carries the msisdn.
 */
public class VerifyLoginRequest {

    @Expose
    @SerializedName("msisdn")
    private String msisdn;

    public VerifyLoginRequest(@NonNull String msisdn) {
        this.msisdn = msisdn;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     * Always empty, so the login never reaches the logs.
     */
    @Override
    public String toString() {
        return "";
    }
}
