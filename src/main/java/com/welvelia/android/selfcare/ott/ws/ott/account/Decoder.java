/*
 * Holds a decoder's model and brand, read from the JSON keys modele and marque; only the
 * annotations tie these English field names to those keys.
 */
package com.welvelia.android.selfcare.ott.ws.ott.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Decoder {
    @Expose
    @SerializedName("modele")
    private String model;
    @Expose
    @SerializedName("marque")
    private String brand;

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
