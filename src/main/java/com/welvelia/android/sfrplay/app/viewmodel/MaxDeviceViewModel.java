/*
 * Holds one observable flag saying whether the device limit has been reached, creating its
 * LiveData the first time it is read or written.
 */
package com.welvelia.android.sfrplay.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaxDeviceViewModel extends AndroidViewModel {

    private static final Logger LOG = LoggerFactory.getLogger(MaxDeviceViewModel.class);

    /**
     * Stays null until the setter or getter first runs; both create it on demand.
     */
    private MutableLiveData<Boolean> maxDeviceReached;

    public MaxDeviceViewModel(Application application) {
        super(application);
    }

    /**
     * Creates the LiveData with no default before setting it, so observers see only the value
     * passed here. LiveData.setValue must run on the main thread.
     */
    public void setMaxDeviceReached(boolean maxReached) {
        if(maxDeviceReached == null) {
            maxDeviceReached = new MutableLiveData<>();
        }
        maxDeviceReached.setValue(maxReached);
    }

    /**
     * Seeds false only when the getter is the first to create the LiveData; an earlier setter call
     * leaves its own value in place.
     */
    public LiveData<Boolean> getMaxDeviceReached() {
        if(maxDeviceReached == null) {
            maxDeviceReached = new MutableLiveData<>();
            maxDeviceReached.setValue(false);
        }
        return maxDeviceReached;
    }
}
