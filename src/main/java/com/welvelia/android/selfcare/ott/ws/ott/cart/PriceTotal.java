/*
 * Cart-wide totals as text: a delivery fee, a discount, the payment due today and the next monthly
 * and yearly payments, each of those two under a plain key and a key with the Amount suffix. Each
 * field maps one JSON key and nothing here derives one total from another, so todayPayment is
 * whatever the service sent, not a sum of the other fields.
 */
package com.welvelia.android.selfcare.ott.ws.ott.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceTotal implements Serializable {

    @Expose
    @SerializedName("deliveryFee")
    private String deliveryFee;

    @Expose
    @SerializedName("discount")
    private String discount;

    /**
     * nextPaymentMonthly and nextPaymentMonthlyAmount come from distinct keys and are not kept in
     * step; either can be null while the other is set. The same holds for the yearly pair.
     */
    @Expose
    @SerializedName("nextPaymentMonthly")
    private String nextPaymentMonthly;

    @Expose
    @SerializedName("nextPaymentMonthlyAmount")
    private String nextPaymentMonthlyAmount;

    @Expose
    @SerializedName("nextPaymentYearly")
    private String nextPaymentYearly;

    @Expose
    @SerializedName("nextPaymentYearlyAmount")
    private String nextPaymentYearlyAmount;

    /**
     * Like every field here, null when its key is absent, so formatting code must allow for it.
     */
    @Expose
    @SerializedName("todayPayment")
    private String todayPayment;

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public String getDiscount() {
        return discount;
    }

    public String getNextPaymentMonthly() {
        return nextPaymentMonthly;
    }

    public String getNextPaymentMonthlyAmount() {
        return nextPaymentMonthlyAmount;
    }

    public String getNextPaymentYearly() {
        return nextPaymentYearly;
    }

    public String getNextPaymentYearlyAmount() {
        return nextPaymentYearlyAmount;
    }

    public String getTodayPayment() {
        return todayPayment;
    }

    public void setDeliveryFee(String deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setNextPaymentMonthly(String nextPaymentMonthly) {
        this.nextPaymentMonthly = nextPaymentMonthly;
    }

    public void setNextPaymentMonthlyAmount(String nextPaymentMonthlyAmount) {
        this.nextPaymentMonthlyAmount = nextPaymentMonthlyAmount;
    }

    public void setNextPaymentYearly(String nextPaymentYearly) {
        this.nextPaymentYearly = nextPaymentYearly;
    }

    public void setNextPaymentYearlyAmount(String nextPaymentYearlyAmount) {
        this.nextPaymentYearlyAmount = nextPaymentYearlyAmount;
    }

    public void setTodayPayment(String todayPayment) {
        this.todayPayment = todayPayment;
    }
}
