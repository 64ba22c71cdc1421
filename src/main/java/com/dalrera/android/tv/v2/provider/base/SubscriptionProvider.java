/*
 * Declares a channel-subscription source that its owner drives through connection, availability,
 * reset and disconnect callbacks. It exposes all channels as LiveData and offers a blocking
 * refresh for worker threads.
 */
package com.dalrera.android.tv.v2.provider.base;

import android.arch.lifecycle.LiveData;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.content.Content;

import java.util.List;

/**
 * Base of the providers that follow the channels a user subscribed to.
 */
public interface SubscriptionProvider
{
    /**
     * Called once the provider is connected.
     */
    void onConnected();

    /**
     * Called when the service becomes available or unavailable.
     */
    void onAvailabilityChanged(boolean isAvailable);

    void disconnect();

    void reset();

    /**
     * Observe all the channels, subscribed or not.
     */
    LiveData<List<Content>> getAllChannels();

    /**
     * Refresh the channels at once, on the calling thread.
     */
    @WorkerThread
    void refreshSync();
}
