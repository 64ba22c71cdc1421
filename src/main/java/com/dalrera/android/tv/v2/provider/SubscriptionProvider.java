package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.TvError;

/**
 * Central point for dispatching and observing TvError values.
 */
public interface SubscriptionProvider extends Provider {

    void start();

    void stop();

    /**
     * Dispatch error and add it to the history
     */
    void dispatchError(TvError tvError);

    /**
     * Dispatch an error but do not add it to the history
     */
    void postError(TvError tvError);

    /**
     * Clears the provider state.
     */
    void reset();

    /**
     * Observe history of error that success to emiitted (either from posted ones or dispatched ones)
     */
    LiveData<TvError> observeErrors();

    /**
     * Observe fatal error that shuld shutdow the app soon or later
     */
    LiveData<TvError> observeFatalErrors();


}
