/*
 * Holds four strings from a subscription response: a transaction id, a subscription id, its state
 * and an identifier under the idOTT key. Only getters exist, so the values come only from
 * deserialization, and the fields carry no @Expose.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.p;

import com.google.gson.annotations.SerializedName;

public class OttResponse {


    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("subscriptionId")
    private String subscriptionId;

    @SerializedName("subscriptionState")
    private String subscriptionState;

    /**
     * The JSON key idOTT differs in case from the field name idOtt; the annotation keeps the two
     * matched.
     */
    @SerializedName("idOTT")
    private String idOtt;

    public String getIdOtt() {
        return idOtt;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionState() {
        return subscriptionState;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
