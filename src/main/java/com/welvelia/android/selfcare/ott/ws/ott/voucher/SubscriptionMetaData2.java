/*
 * Read-only subscription metadata filled by Gson: three Boolean flags and a trial period kept as a
 * raw string. It has no setters, so once an instance is deserialized the code here offers no way
 * to change it.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.google.gson.annotations.SerializedName;

/**
 * Méta données à propos d'une souscription
 */
public class SubscriptionMetaData2 {
    /**
     * Etat valide du processus de facturation
     */
    @SerializedName("validBillingStatus")
    private Boolean validBillingStatus;

    @SerializedName("autoUnsubscribe")
    private Boolean autoUnsubscribe;

    @SerializedName("restrictedSubscription")
    private Boolean restrictedSubscription;

    @SerializedName("trialPeriod")
    private String trialPeriod;

    /**
     * Returns null, not false, when the JSON left out the key.
     */
    public Boolean getAutoUnsubscribe() {
        return autoUnsubscribe;
    }

    public Boolean getRestrictedSubscription() {
        return restrictedSubscription;
    }

    /**
     * Returned as stored, with no parsing.
     */
    public String getTrialPeriod() {
        return trialPeriod;
    }

    public Boolean getValidBillingStatus() {
        return validBillingStatus;
    }
}
