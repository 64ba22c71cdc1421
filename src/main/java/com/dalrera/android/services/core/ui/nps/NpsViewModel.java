/*
 * Fetches the session LiveData from LoggerAccessor.getLogger().observeSession() on the first
 * request and caches it in the field. Every later call on this model returns that same instance.
 */
package com.dalrera.android.services.core.ui.nps;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import app.core.services.LoggerAccessor;

import com.dalrera.android.services.common.api.data.Dimensions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NpsViewModel extends ViewModel {

    private static final Logger LOG = LoggerFactory.getLogger(NpsViewModel.class);

    private LiveData<Dimensions> npsLiveData;

    @NonNull
    public LiveData<Dimensions> getNpsLiveData() {
        if (npsLiveData == null) {
            npsLiveData = LoggerAccessor.getLogger().observeSession();
        }
        return npsLiveData;
    }
}
