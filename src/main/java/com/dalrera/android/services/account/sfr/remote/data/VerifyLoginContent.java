/*
 * Parsed content of the verifierLogin reply, carrying a return code and label, an exception text,
 * a state, and the email and msisdn that reset notifications may go to. isValidResponse turns the
 * state string into a TypeEtat and accepts only ACTIF. getResetMediaList and the has methods turn
 * the two notification fields into reset channels.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.services.account.api.data.ResetMedia;

import java.util.ArrayList;
import java.util.List;

public class VerifyLoginContent {

    /**
     * Boxed Integer, so a reply without codeRetour leaves it null.
     */
    @Expose
    @SerializedName("codeRetour")
    private Integer code;

    @Expose
    @SerializedName("emailNotification")
    private String emailNotification;

    @Expose
    @SerializedName("exception")
    private String exception;

    @Expose
    @SerializedName("libelleRetour")
    private String message;

    @Expose
    @SerializedName("msisdnNotification")
    private String msisdnNotification;

    @Expose
    @SerializedName("etat")
    private String state;

    public Integer getCode() {
        return code;
    }

    public String getEmailNotification() {
        return emailNotification;
    }

    public String getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    public String getMsisdnNotification() {
        return msisdnNotification;
    }

    @NonNull
    public List<ResetMedia> getResetMediaList() {
        // Builds a fresh list on each call, email first and then SMS: with an email present and a
        // null msisdn it returns one entry of type 2, and with neither it returns an empty list,
        // never null.
        List<ResetMedia> resetMedias = new ArrayList<>();
        String email = getEmailNotification();
        // TextUtils.isEmpty is true only for null or zero length, so a string of spaces still
        // yields a channel.
        if (!TextUtils.isEmpty(email)) {
            // media type 2: email
            resetMedias.add(new ResetMedia(2, email));
        }

        String msisdn = getMsisdnNotification();
        if (!TextUtils.isEmpty(msisdn)) {
            // media type 1: SMS
            resetMedias.add(new ResetMedia(1, msisdn));
        }

        return resetMedias;
    }

    public String getState() {
        return state;
    }

    public boolean hasEmailNotification() {
        return !TextUtils.isEmpty(emailNotification);
    }

    public boolean hasSMSNotification() {
        return !TextUtils.isEmpty(msisdnNotification);
    }

    /**
     * A state of ACTIF gives true; null, lowercase actif, INACTIF or any other value gives false.
     */
    public boolean isValidResponse() {
        return TypeEtat.ACTIF.equals(TypeEtat.fromValue(state));
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setEmailNotification(String emailNotification) {
        this.emailNotification = emailNotification;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsisdnNotification(String msisdnNotification) {
        this.msisdnNotification = msisdnNotification;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "";
    }
}
