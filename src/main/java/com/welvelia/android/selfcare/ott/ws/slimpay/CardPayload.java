/*
 * Wraps one CardDetails so that Gson writes it as {"card": {...}}, the body that
 * SlimPayService.finishOrder posts.
 */
package com.welvelia.android.selfcare.ott.ws.slimpay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardPayload {
    @SerializedName("card")
    @Expose
    private CardDetails cardDetails;

    public CardPayload(CardDetails c) {
        this.cardDetails=c;
    }

    public CardDetails getCard() {
        return cardDetails;
    }

    public void setCard(CardDetails cardDetails) {
        this.cardDetails = cardDetails;
    }

}
