/*
 * Declares a shared error store: providers add TvError values, screens observe either the current
 * error or every error, and resolved, single or all entries can be dropped.
 */
package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.TvError;

/**
 * Keeps the errors met by the providers and lets the screens observe them.
 */
public interface ErrorReporter extends Provider {

    /**
     * Observe the error to show now.
     */
    LiveData<TvError> getCurrentError();

    /**
     * Observe every error as it comes.
     */
    LiveData<TvError> getAllErrors();

    /**
     * Drop the errors that are resolved.
     */
    void removeResolved();

    void removeError(TvError tvError);

    void addError(TvError tvError);

    void clearAll();

    void reset();
}
