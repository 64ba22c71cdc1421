/*
 * Gson-mapped payment line inside an Item: a reference, a scheme, an amount with its currency, a
 * label and a capture flag. All fields are boxed or strings, so each is null when its key is
 * absent, and the accessors store and return values unchanged.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Payin {
    @SerializedName("reference")
    @Expose
    private String reference;

    @SerializedName("scheme")
    @Expose
    private String scheme;

    /**
     * A floating-point Double, so cent values are not exact; the currency is a separate string and
     * nothing here ties the two together or rounds the amount.
     */
    @SerializedName("amount")
    @Expose
    private Double amount;

    @SerializedName("currency")
    @Expose
    private String currency;

    @SerializedName("label")
    @Expose
    private String label;

    /**
     * Boxed Boolean: null means the key was missing, which callers must treat apart from false.
     */
    @SerializedName("capture")
    @Expose
    private Boolean capture;

    public Double getAmount(){
        return amount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setReference(String reference){
        this.reference = reference;
    }

    public void setScheme(String scheme){
        this.scheme = scheme;
    }

    public String getReference() {
        return reference;
    }

    public String getScheme() {
        return scheme;
    }

    public void setAmount(Double amount){
        this.amount = amount;
    }

    public Boolean getCapture() {
        return capture;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLabel() {
        return label;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCapture(Boolean capture) {
        this.capture = capture;
    }
}
