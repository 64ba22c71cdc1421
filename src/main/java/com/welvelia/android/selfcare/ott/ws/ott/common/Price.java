/*
 * Amount and currency pair read from JSON; amount is a boxed Double, null when absent rather than
 * 0.0, and no conversion or rounding happens here.
 */
package com.welvelia.android.selfcare.ott.ws.ott.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Price implements Serializable {

    @Expose
    @SerializedName("amount")
    private Double amount;
    @Expose
    @SerializedName("currency")
    private String currency;

    public Double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
