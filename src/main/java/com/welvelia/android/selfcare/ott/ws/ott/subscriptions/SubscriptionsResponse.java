/*
 * Top-level wrapper that Gson fills from a JSON object; the object's "subscriptions" array becomes
 * a list of Subscription.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscriptions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model object for the subscription response.
 */
public class SubscriptionsResponse {
    /**
     * Subscription list.
     */
    @Expose
    @SerializedName("subscriptions")
    private List<Subscription> subscriptions = null;

    /**
     * Accessor.
     */
    public List<Subscription> getSubscriptions() {
        // Returns null, not an empty list, when the response had no subscriptions key.
        return subscriptions;
    }

    /**
     * Mutator
     */
    public void setSubscriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
