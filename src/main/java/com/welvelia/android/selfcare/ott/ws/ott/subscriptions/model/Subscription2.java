/*
 * Gson-mapped body of the subscription object in a reply, shaped as in the sample below. It joins
 * two id strings with the product details, the payment Invoice, an optional ClientConfirmation and
 * an optional nested pending subscription. The class offers getters only, so its fields are set
 * solely by Gson through reflection and the empty constructor. Unlike most sibling models its
 * fields carry no @Expose, which matters only if the Gson instance is built to require that
 * annotation.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Subscription2 {
    /*
    OUT JSON:

     "subscription": {
        "subscriptionId": "2c5951f8-b5f1-4e1a-8139-7bcd8bd357de",
        "transactionId": "2c5951f8-b5f1-4e1a-8139-7bcd8bd357de",
        "subscription":  {...},
        "payment":  {...},
        "clientConfirmation": null,
        "pendingPreparedSubscription": null
    }

     */
    @SerializedName("subscriptionId")
    private String subscriptionId;

    @SerializedName("transactionId")
    private String transactionId;

    /**
     * The JSON key subscription here holds SubscriptionInfo details, not another Subscription2.
     */
    @SerializedName("subscription")
    private SubscriptionInfo subscriptionInfo;

    @SerializedName("payment")
    private Invoice payment;

    @SerializedName("clientConfirmation")
    private ClientConfirmation clientConfirmation;

    /**
     * Typed as this same class, so a reply can nest a second subscription one level or more deep;
     * a JSON null leaves it null.
     */
    @SerializedName("pendingPreparedSubscription")
    private Subscription2 pendingSubscription;

    public Subscription2() {

    }

    public ClientConfirmation getClientConfirmation() {
        return clientConfirmation;
    }

    public Subscription2 getPendingSubscription() {
        return pendingSubscription;
    }

    public Invoice getPayment() {
        return payment;
    }

    public SubscriptionInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getTransactionId() {
        return transactionId;
    }


}
