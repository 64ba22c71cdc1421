/*
 * Supplies the device list for the connected-devices screen and tracks the dissociations started
 * from it. getDevices passes the repository's LiveData through, and getDeviceStatus starts a
 * dissociation. updateDeviceStatus records each status the screen receives, and mergeDevices turns
 * each new id list into statuses, reusing recorded ones and dropping records for ids no longer
 * listed.
 */
package com.welvelia.androidtv.common.settings;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import app.tv.connection.TvSession;

import com.dalrera.android.tv.v2.provider.DissociateProvider;
import com.dalrera.android.tv.v2.provider.DissociateProvider.DeviceId;
import com.dalrera.android.tv.v2.provider.DissociateProvider.DissociateStatus;
import com.dalrera.android.tv.v2.provider.DissociateProvider.DissociateStatus.DissociateState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@SuppressWarnings("WeakerAccess")
public class SettingsConnectedDevicesViewModel extends AndroidViewModel {

    private final DissociateProvider repository;

    /* Log */
    private static final Logger LOG = LoggerFactory.getLogger(SettingsConnectedDevicesViewModel.class);

    /**
     * mémorise les appareils en cours de suppression
     */
    private ConcurrentMap<DeviceId, DissociateStatus> deviceStates = new ConcurrentHashMap<>();

    public SettingsConnectedDevicesViewModel(Application application) {
        super(application);
        // The application has to be a TvSession for this lookup's cast to succeed.
        repository = ((TvSession) getApplication()).getService(DissociateProvider.class);
    }

    LiveData<List<DeviceId>> getDevices() {
        return repository.getDevices();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        deviceStates.clear();
    }

    /**
     * Returns the LiveData from repository.dissociate for this device and drops any status already
     * stored for it. Only updates from this new request then get recorded through
     * updateDeviceStatus.
     */
    LiveData<DissociateStatus> getDeviceStatus(DeviceId device) {
        LiveData<DissociateStatus> status = repository.dissociate(device);
        deviceStates.remove(device);
        return status;
    }

    /**
     * For ids [A, B] with stored {B: PENDING, C: SUCCESS}, the result is [A UNKNOWN, B PENDING]
     * and C's record is removed. Removing keys while iterating keySet is allowed on a
     * ConcurrentHashMap.
     */
    List<DissociateStatus> mergeDevices(@NonNull List<DeviceId> currentList) {
        List<DissociateStatus> dissociateStatuses = new ArrayList<>();

        for (DeviceId deviceId : currentList) {
            DissociateStatus dissociateStatus = deviceStates.get(deviceId);
            if (dissociateStatus == null) {
                dissociateStatus = new DissociateStatus();
                dissociateStatus.device = deviceId;
                dissociateStatus.state = DissociateState.UNKNOWN;
            }
            dissociateStatuses.add(dissociateStatus);
        }

        boolean found;
        for (DeviceId deviceId : deviceStates.keySet()) {
            found = false;
            for (DeviceId listedDeviceId : currentList) {
                if (listedDeviceId.equals(deviceId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deviceStates.remove(deviceId);
            }
        }

        return dissociateStatuses;
    }

    /**
     * Statuses lacking a state or a device are ignored. A later status for the same device
     * replaces the earlier one.
     */
    void updateDeviceStatus(DissociateStatus dissociateStatus) {
        if (dissociateStatus.state != null && dissociateStatus.device != null) {
            deviceStates.put(dissociateStatus.device, dissociateStatus);
        }
    }
}
