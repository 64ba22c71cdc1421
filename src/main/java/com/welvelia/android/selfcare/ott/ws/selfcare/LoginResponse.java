/*
 * Outer wrapper of the login-check reply: Gson maps its single top-level key
 * ReponseGestionSecuriteVerifierLogin into a LoginStatus, which stays null if that key is missing,
 * so callers must null-check.
 */
package com.welvelia.android.selfcare.ott.ws.selfcare;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    /*
        {
            "ReponseGestionSecuriteVerifierLogin":
                {
                    "codeRetour": 201,
                    "etat": "ACTIF",
                    "emailNotification": null
                }
        }
     */

    @SerializedName("ReponseGestionSecuriteVerifierLogin")
    LoginStatus verifierLogin;

    public LoginResponse() {

    }

    public LoginStatus getVerifierLogin() {
        return verifierLogin;
    }


}
