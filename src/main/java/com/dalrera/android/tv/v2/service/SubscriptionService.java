/*
 * A single call with no return value that takes the Subscription to request.
 */
package com.dalrera.android.tv.v2.service;

import com.dalrera.android.tv.v2.model.Subscription;

/**
 * Requests to subscribe to an optional channel or offer.
 */
public interface SubscriptionService {

    void requestSubscription(Subscription subscription);
}
