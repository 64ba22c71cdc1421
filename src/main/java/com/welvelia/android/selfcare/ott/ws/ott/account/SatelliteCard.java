/*
 * Holds only the card serial number, read from the key cardSerialNumber and kept as a String, so
 * it is never treated as a number.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SatelliteCard {

    @Expose
    @SerializedName("cardSerialNumber")
    private String cardSerialNumber;

    public String getCardSerialNumber() {
        return cardSerialNumber;
    }

    public void setCardSerialNumber(String cardSerialNumber) {
        this.cardSerialNumber = cardSerialNumber;
    }
}
