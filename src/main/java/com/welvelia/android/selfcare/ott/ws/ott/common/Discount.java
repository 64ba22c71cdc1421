/*
 * Discount details that SubscriptionInformation.DiscountDeserializer fills from an object-valued
 * "discount" key, calling one setter per member present.
 */
package com.welvelia.android.selfcare.ott.ws.ott.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Discount implements Serializable{

    /**
     * Boxed Double, so a missing or null "amount" stays null instead of reading as 0.0; the
     * deserializer only calls setAmount when that member is present and non-null.
     */
    @Expose
    @SerializedName("amount")
    private Double amount;
    @Expose
    @SerializedName("duration")
    private String duration;
    @Expose
    @SerializedName("description")
    private String description;

    public Double getAmount() {
        return amount;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setAmount(Double discountAmount) {
        this.amount = discountAmount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
