/*
 * Inner login-check result: Gson fills a numeric return code, a state string and an optional
 * notification email, and getStatus turns the state string into a SubscriptionState. codeRetour is
 * a primitive int, so a missing key reads as 0 rather than null.
 */
package com.welvelia.android.selfcare.ott.ws.selfcare;

import android.text.TextUtils;

import app.ott.ws.api.OttService.SubscriptionState;
import com.google.gson.annotations.SerializedName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginStatus {
    private static final Logger logger = LoggerFactory.getLogger(LoginStatus.class);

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

    @SerializedName("codeRetour")
    int codeRetour;

    @SerializedName("etat")
    String etat;

    @SerializedName("emailNotification")
    String emailNotification;

    public LoginStatus() {

    }

    public int getCodeRetour() {
        return codeRetour;
    }

    public String getEmailNotification() {
        return emailNotification;
    }

    public String getEtat() {
        return etat;
    }

    /**
     * Exact, case-sensitive match: ACTIF gives ACTIVE and INACTIF gives INACTIVE, while null,
     * empty or any other text, such as actif, falls through to UNKNOWN. The isEmpty check runs
     * first so equals is never called on null.
     */
    public SubscriptionState getStatus() {
        if (!TextUtils.isEmpty(this.etat)) {
            if(this.etat.equals("ACTIF")) {
                return SubscriptionState.ACTIVE;
            } else if(this.etat.equals("INACTIF")) {
                return SubscriptionState.INACTIVE;
            }
        }
        return SubscriptionState.UNKNOWN;
    }


}
