/*
 * Holds a vehicle's year, model and constructor, read from JSON keys that start with an
 * underscore, so the annotations, not the field names, decide the mapping. The year stays a
 * String, so no numeric parsing or range check happens here.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vehicle {

    @Expose
    @SerializedName("_year")
    private String year;
    @Expose
    @SerializedName("_model")
    private String model;
    @Expose
    @SerializedName("_constructor")
    private String constructor;

    public String getConstructor() {
        return constructor;
    }

    public String getModel() {
        return model;
    }

    public String getYear() {
        return year;
    }

    public void setConstructor(String constructor) {
        this.constructor = constructor;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
