/*
 * Groups the satellite card and decoder read from JSON; either member is null when its key is
 * absent, so a chain such as getCard().getCardSerialNumber() needs a null check first.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Satellite {

    @Expose
    @SerializedName("card")
    private SatelliteCard card;

    @Expose
    @SerializedName("decoder")
    private Decoder decoder;

    public SatelliteCard getCard() {
        return card;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public void setCard(SatelliteCard card) {
        this.card = card;
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }
}
