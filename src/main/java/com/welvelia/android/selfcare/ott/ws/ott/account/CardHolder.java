/*
 * Wraps one ActivationInfo under the JSON key card; OttAccount uses it for its billing member.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
