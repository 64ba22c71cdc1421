package com.welvelia.android.selfcare.ott.ws.slimpay;

import app.serialization.annotations.a_2;
import app.serialization.annotations.c_2;

/**
 * Wraps the card so the request body nests it under a "card" key.
 */
public class CardPayload {
    @c_2("card")
    @a_2
    private CardDetails cardDetails;

    /**
     * A null card is stored as given.
     */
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
