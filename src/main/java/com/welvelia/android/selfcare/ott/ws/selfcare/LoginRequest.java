/*
 * Request body for the login check; the constructor takes login first, then idApClient, the
 * reverse of field order.
 */
package com.welvelia.android.selfcare.ott.ws.selfcare;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("idApClient")
    private String idApClient;

    @SerializedName("login")
    private String login;


    public LoginRequest(String login, String idApClient) {
        this.idApClient = idApClient;
        this.login = login;
    }
}
