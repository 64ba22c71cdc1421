/*
 * A single enqueue call that takes a DownloadRequest and returns nothing.
 */
package com.dalrera.android.tv.v2.services;

import com.dalrera.android.tv.v2.model.DownloadRequest;

/**
 * Queue of pending user requests (subscriptions, rights).
 */
public interface RequestQueue {

    void enqueue(DownloadRequest request);
}
