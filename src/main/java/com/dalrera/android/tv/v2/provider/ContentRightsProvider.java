/*
 * Declares blocking checks, meant for worker threads, of whether a channel or a right pair is
 * allowed.
 */
package com.dalrera.android.tv.v2.provider;

import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.content.Channel;

public interface ContentRightsProvider extends Provider, Connectable {

    @WorkerThread
    boolean isChannelAllowed(Channel channel);

    @WorkerThread
    boolean hasRight(String allowed, String blocked);
}
