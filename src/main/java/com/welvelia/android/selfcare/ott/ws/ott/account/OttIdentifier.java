/*
 * Carries only the account id under the key idOTT; lacking @Expose, it would be skipped by a Gson
 * set to keep only exposed fields.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.SerializedName;

public class OttIdentifier {

    @SerializedName("idOTT")
    private String idOtt;

    public String getIdOtt() {
        return idOtt;
    }

    public void setIdOtt(String idOtt) {
        this.idOtt = idOtt;
    }
}
