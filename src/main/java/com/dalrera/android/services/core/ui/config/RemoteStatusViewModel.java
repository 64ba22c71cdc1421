/*
 * Wraps the logger for the status dialog: it reports whether the logger is ready, exposes its
 * status LiveData and asks it to refresh. The status LiveData is cached on first request, so
 * observers added and removed through getStatus work on one instance for the view model's
 * lifetime.
 */
package com.dalrera.android.services.core.ui.config;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import app.core.services.LoggerAccessor;

import com.dalrera.android.services.common.api.data.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteStatusViewModel extends ViewModel {

    private static final Logger LOG = LoggerFactory.getLogger(RemoteStatusViewModel.class);

    private LiveData<Status> status;

    public RemoteStatusViewModel() {
        super();
    }

    public boolean isRemoteEnabled() {
        return LoggerAccessor.getLogger().isReady();
    }

    @NonNull
    public LiveData<Status> getStatus() {
        if (status == null) {
            status = LoggerAccessor.getLogger().observeStatus();
        }
        return status;
    }

    /**
     * Calls the logger's refresh in every case.
     */
    public void refresh(boolean force) {
        LoggerAccessor.getLogger().refresh();
    }
}
