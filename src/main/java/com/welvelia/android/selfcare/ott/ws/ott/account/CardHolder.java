package com.welvelia.android.selfcare.ott.ws.ott.account;

import app.serialization.annotations.Expose;
import app.serialization.annotations.SerializedName;

/**
 * Wraps the "card" object found under an account's "billing" member.
 */
public class CardHolder {

    @Expose
    @SerializedName("card")
    private ActivationInfo card;

    public ActivationInfo getCard() {
        return card;
    }

    public void setCard(ActivationInfo card) {
        this.card = card;
    }
}
