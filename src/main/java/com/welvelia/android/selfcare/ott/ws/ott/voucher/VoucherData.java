/*
 * Holds data attached to a voucher as Gson decodes it: a description, a validity, period strings,
 * a relative amount and a nested SubscriptionMetaData2. Getters and setters pass references
 * through without checks. toString joins every field into one line.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.welvelia.android.selfcare.ott.ws.ott.common.Validity;

/**
 * Donnée associé à un voucher
 */
public class VoucherData {
    /**
     * Description
     */
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Période de validité
     */
    @SerializedName("validity")
    @Expose
    private Validity validity;

    /**
     * Période
     */
    @SerializedName("period")
    @Expose
    private String period;

    /**
     * Montant associé au voucher
     */
    @SerializedName("relativeAmount")
    @Expose
    private Double relativeAmount;


    /**
     * Période d'expiration du voucher
     */
    @SerializedName("expiryPeriod")
    @Expose
    private String expiryPeriod;

    /**
     * Métadonnées de souscription associées au voucher
     */
    @SerializedName("subscriptionMetaData")
    @Expose
    private SubscriptionMetaData2 subscriptionMetaData;

    /**
     * Description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Période d'expiration du voucher
     */
    public String getExpiryPeriod() {
        // expiryPeriod and period are separate strings, and each is returned exactly as stored,
        // with no parsing.
        return expiryPeriod;
    }

    /**
     * Période
     */
    public String getPeriod() {
        return period;
    }

    /**
     * Montant associé au voucher
     */
    public Double getRelativeAmount() {
        // This is a Double, not a double, so an absent amount stays null and needs a null check
        // before unboxing.
        return relativeAmount;
    }

    /**
     *  Métadonnées de souscription associées au voucher
     */
    public SubscriptionMetaData2 getSubscriptionMetaData() {
        // This is a SubscriptionMetaData2, not the SubscriptionMetaData type that Subscription
        // holds.
        return subscriptionMetaData;
    }

    /**
     * Période de validité
     */
    public Validity getValidity() {
        return validity;
    }

    @Override
    public String toString() {
        // String concatenation turns a null field into the text null, and validity and
        // subscriptionMetaData print through their own toString. Example: with only description
        // "Promo" set, the result is VoucherData{description='Promo', validity=null,
        // period='null', relativeAmount=null, expiryPeriod='null', subscriptionMetaData=null}.
        return "VoucherData{" +
                "description='" + description + '\'' +
                ", validity=" + validity +
                ", period='" + period + '\'' +
                ", relativeAmount=" + relativeAmount +
                ", expiryPeriod='" + expiryPeriod + '\'' +
                ", subscriptionMetaData=" + subscriptionMetaData +
                '}';
    }

    /**
     *  Description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiryPeriod(String expiryPeriod) {
        this.expiryPeriod = expiryPeriod;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setValidity(Validity validity) {
        this.validity = validity;
    }

    public void setRelativeAmount(Double relativeAmount) {
        this.relativeAmount = relativeAmount;
    }

    /**
     * Replaces the nested reference, and the next toString call prints the new value.
     */
    public void setSubscriptionMetaData(SubscriptionMetaData2 subscriptionMetaData) {
        this.subscriptionMetaData = subscriptionMetaData;
    }
}
