/*
 * Serves as the body of both live-session calls in AsguardLiveSessionApiWebService, which Gson
 * writes under the exposed names. It has no getters or setters, so its values can only be set
 * through the seven-argument constructor.
 */
package com.dalrera.android.tv.gaia.v2.ws.livesession;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionRequest {

    @Expose
    @SerializedName("idChannel")
    private String idChannel;
    @Expose
    @SerializedName("idDevice")
    private String idDevice;
    @Expose
    @SerializedName("idAsc")
    private String idAsc;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("nameDevice")
    private String nameDevice;
    @Expose
    @SerializedName("app")
    private String app;
    @Expose
    @SerializedName("device")
    private String device;

    /**
     * Leaves every field null, and Gson omits null fields by default, so such a request sends an
     * empty object unless the Gson instance serialises nulls.
     */
    public SessionRequest() {
    }

    /**
     * Arguments are stored in the order given, so swapping two of the seven strings at a call site
     * still compiles but sends them under the wrong keys.
     */
    public SessionRequest(String idChannel, String idDevice, String idAsc, String token, String nameDevice, String app, String device) {
        this.idChannel = idChannel;
        this.idDevice = idDevice;
        this.idAsc = idAsc;
        this.token = token;
        this.nameDevice = nameDevice;
        this.app = app;
        this.device = device;
    }

    @Override
    public String toString() {
        return "";
    }
}
