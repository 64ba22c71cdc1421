/*
 * Passes the logger's history LiveData through as the time-check pair. Nothing is cached, so each
 * call asks the logger again, and CheckTimeFragment removes its observers from whatever instance
 * the logger returns.
 */
package com.dalrera.android.services.core.ui.config;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import app.core.services.LoggerAccessor;
import com.dalrera.android.services.common.api.data.LongPair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckTimeViewModel extends ViewModel {

    private static final Logger LOG = LoggerFactory.getLogger(CheckTimeViewModel.class);

    public CheckTimeViewModel() {
        super();
    }

    @NonNull
    public LiveData<LongPair> getCheckTime() {
        return LoggerAccessor.getLogger().observeHistory();
    }
}
