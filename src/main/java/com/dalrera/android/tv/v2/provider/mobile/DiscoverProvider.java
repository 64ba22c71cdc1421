/*
 * Gives discover services in two forms: observed through LiveData on the UI thread, or fetched
 * synchronously on a worker thread; each value is an Either holding the list or a TvError.
 */
package com.dalrera.android.tv.v2.provider.mobile;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.sport.discover.Discover;
import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.Provider;

import java.util.List;

/**
 * Code running off the main thread uses getDiscover2, since observeDiscover is marked for the UI
 * thread.
 */
public interface DiscoverProvider extends Provider, Connectable {
    /**
     * Observe discover services
     */
    @NonNull
    @UiThread
    LiveData<Either<List<Discover>, TvError>> observeDiscover();

    /**
     * Get discover services SYNC method
     */
    @NonNull
    @WorkerThread
    Either<List<Discover>, TvError> getDiscover2();
}
