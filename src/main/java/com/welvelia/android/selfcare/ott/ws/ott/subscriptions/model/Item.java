/*
 * One entry of a client confirmation list, pairing a free-form type string with its Payin details;
 * Gson fills both from the keys type and payin.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Item {

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("payin")
    @Expose
    private Payin payin;


    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public Payin getPayin() {
        return payin;
    }

    public void setPayin(Payin payin){
        this.payin = payin;
    }
}
