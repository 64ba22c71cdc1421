/*
 * Declares how the store list follows the session; refresh is meant for the main thread and
 * syncStores for a worker thread, per the annotations.
 */
package com.dalrera.android.tv.v2.provider.api;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

/**
 * Source of the stores (catalogues) the user can reach, kept in step with the session
 * (implemented by app.devices.StoreRepository).
 */
public interface StoreProvider
{
    void setAvailable(boolean available);

    void reset();

    void disconnect();

    @UiThread
    void refresh();

    @WorkerThread
    void syncStores();
}
