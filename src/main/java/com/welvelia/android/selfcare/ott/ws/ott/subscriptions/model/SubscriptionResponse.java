package com.welvelia.android.selfcare.ott.ws.ott.subscriptions.model;

import app.serialization.annotations.Expose;
import app.serialization.annotations.SerializedName;

/**
 * Wraps the "subscription" key of the response; the only constructor takes no arguments and there
 * is no setter, so the field is filled only by deserialization.
 */
@SuppressWarnings("unused")
public class SubscriptionResponse {

    @SerializedName("subscription")
    @Expose
    private Subscription2 subscription;

    public SubscriptionResponse() {

    }

    public Subscription2 getSubscription() {
        return subscription;
    }
}
