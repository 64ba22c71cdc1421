/*
 * Describes one promotion as parsed by Gson: a text description, a promo code, a validity object,
 * a relative amount and two period strings kept exactly as received. No code in this class parses
 * the periods or applies the amount; values are only stored and returned.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvelia.android.selfcare.ott.ws.ott.common.Validity;
import java.io.Serializable;

public class Promotion implements Serializable {

    /**
     * Period and expiryPeriod are raw strings, and nothing in this class checks their format.
     */
    @Expose
    @SerializedName("period")
    private String period;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("validity")
    private Validity validity;

    @Expose
    @SerializedName("promoCode")
    private String promoCode;

    /**
     * A Double, so a missing key yields null, and an integer JSON value such as 10 is read as
     * 10.0.
     */
    @Expose
    @SerializedName("relativeAmount")
    private Double relativeAmount;

    @Expose
    @SerializedName("expiryPeriod")
    private String expiryPeriod;

    public String getDescription() {
        return description;
    }

    public String getExpiryPeriod() {
        return expiryPeriod;
    }

    public String getPeriod() {
        return period;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public Double getRelativeAmount() {
        return relativeAmount;
    }

    public Validity getValidity() {
        return validity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiryPeriod(String expiryPeriod) {
        this.expiryPeriod = expiryPeriod;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Stores the code exactly as given, with no trimming and no change of case.
     */
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setValidity(Validity validity) {
        this.validity = validity;
    }

    public void setRelativeAmount(Double relativeAmount) {
        this.relativeAmount = relativeAmount;
    }
}
