/*
 * Abstract base for profile lines, holding statutJoya and profilPSW, which Gson also fills when it
 * builds a subclass; subclasses supply getCsuStatus and getNumber from their own fields.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class UpsLightLine {

    @Expose
    @SerializedName("statutJoya")
    private String joyaStatus;

    @Expose
    @SerializedName("profilPSW")
    private String profilPsw;

    public String getJoyaStatus() {
        return joyaStatus;
    }

    public String getProfilPsw() {
        return profilPsw;
    }

    public void setJoyaStatus(String joyaStatus) {
        this.joyaStatus = joyaStatus;
    }

    public void setProfilPsw(String profilPsw) {
        this.profilPsw = profilPsw;
    }

    public abstract String getCsuStatus();
    public abstract String getNumber();

    @Override
    public String toString() {
        return "";
    }

}
