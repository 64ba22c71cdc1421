/*
 * Holds a card number, expiration date and CVV as strings. Gson writes them as a JSON object under
 * those three keys, and CardPayload nests that object as the "card" field of the request body.
 */
package com.welvelia.android.selfcare.ott.ws.slimpay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardDetails {
    @SerializedName("cardNumber")
    @Expose
    private String cardNumber;

    @SerializedName("cvv")
    @Expose
    private String cvv;

    @SerializedName("expirationDate")
    @Expose
    private String expirationDate;

    /**
     * The arguments come in the order number, expiration date, CVV, which differs from the field
     * order. A caller that swaps the last two sends each value under the other's key.
     */
    public CardDetails(String cardNumber, String expirationDate,String cvv) {
        this.cardNumber= cardNumber;
        this.expirationDate=expirationDate;
        this.cvv = cvv;
    }


    public String getCardNumber() {
        return this.cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber=cardNumber;
    }

    public void setCvv(String cvv) {
        this.cvv=cvv;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate=expirationDate;
    }
}
