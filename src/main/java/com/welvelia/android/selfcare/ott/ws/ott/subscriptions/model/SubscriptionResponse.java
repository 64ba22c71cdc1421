/*
 * Reply body of a subscription call: it inherits error fields from RequestErrorWrapper and adds
 * the subscription object, which stays null when that key is absent.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welvelia.android.selfcare.ott.ws.ott.errors.RequestErrorWrapper;

@SuppressWarnings("unused")
public class SubscriptionResponse extends RequestErrorWrapper {

    @SerializedName("subscription")
    @Expose
    private Subscription2 subscription;

    public SubscriptionResponse() {

    }

    public Subscription2 getSubscription() {
        return subscription;
    }
}
