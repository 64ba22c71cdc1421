package com.welvelia.android.sfrplay.app.myspace.settings.connecteddevices;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.dalrera.android.tv.v2.services.DeviceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * View model for connected devices, keeping the status LiveData of each device queried so current
 * states can be read back later.
 */
public class ConnectedDevicesViewModel extends AndroidViewModel {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(ConnectedDevicesViewModel.class);

    private final DeviceService devicesService;

    /**
     * Keyed by device, so lookups rely on Device equality and hashing; a second request for the
     * same device replaces the stored entry.
     */
    private Map<DeviceService.Device, LiveData<DeviceService.DeviceStatus>> deviceStates = new HashMap<>();

    public ConnectedDevicesViewModel(Application application) {
        super(application);

        devicesService = ((ServiceProvider) application).getService(DeviceService.class);
    }

    /**
     * Obtenir la liste des devices connectés
     * @return {@link LiveData} sur la liste des devices connectés
     */
    LiveData<List<DeviceService.Device>> getConnectedDevices() {
        return devicesService.getConnectedDevices();
    }

    /**
     * Obtenir l'état de la tâche associée à un device et le mémoriser
     * @param device device concerné
     * @return info sur l'état de la tâche
     */
    LiveData<DeviceService.DeviceStatus> getDeviceStatus(DeviceService.Device device) {
        // Each call asks the service again and overwrites the previous LiveData stored for this
        // device.
        LiveData<DeviceService.DeviceStatus> result = devicesService.getDeviceStatus(device);
        deviceStates.put(device, result);
        return result;
    }

    /**
     * Permet de récupérer l'état actuel de la tâche de chaque device,
     * UNKNOWN si aucun état n'est connu
     * @param devices devices concernés par l'action
     * @return liste de {@link DeviceService.DeviceStatus} contenant l'état d'execution de la tâche
     */
    List<DeviceService.DeviceStatus> getDeviceStatuses(@NonNull List<DeviceService.Device> devices) {
        List<DeviceService.DeviceStatus> statuses = new ArrayList<>();
        for (DeviceService.Device next : devices) {
            LiveData<DeviceService.DeviceStatus> taskLiveData = deviceStates.get(next);
            // A device never queried, or whose LiveData holds no value yet, gets a new UNKNOWN
            // status, so the result always has one entry per input device, in order.
            DeviceService.DeviceStatus status = taskLiveData == null ? null : taskLiveData.getValue();
            if (status == null) {
                status = new DeviceService.DeviceStatus();
                status.device = next;
                status.state = DeviceService.DeviceStatus.State.UNKNOWN;
            }
            statuses.add(status);
        }
        return statuses;
    }

    /**
     * Oublier la tâche associée au device si elle n'est plus en attente
     * @param status contenant le device
     */
    void clearDeviceStatus(DeviceService.DeviceStatus status) {
        // A PENDING status stays tracked so its result can still be read; any other state drops
        // the device's entry.
        if (status.state != DeviceService.DeviceStatus.State.PENDING) {
            deviceStates.remove(status.device);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Drops the stored LiveData references when the view model is destroyed.
        deviceStates.clear();
    }
}
