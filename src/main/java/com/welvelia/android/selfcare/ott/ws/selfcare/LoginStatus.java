package com.welvelia.android.selfcare.ott.ws.selfcare;

import android.text.TextUtils;

import app.ott.ws.api.OttService.SubscriptionState;
import app.serialization.annotations.SerializedName;
import h.b.c_2;
import h.b.d_2;

public class LoginStatus {
    private static final c_2 logger = d_2.a(LoginStatus.class);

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
     * Matching is exact and case-sensitive: only "ACTIF" and "INACTIF" map to a state; null, empty
     * or any other value gives UNKNOWN.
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
