/*
 * Lists the account's devices as LiveData and tracks one device's status, whose State is UNKNOWN,
 * PENDING, DONE or FAILED.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;
import java.util.List;

/**
 * Devices connected to the user's account.
 */
public interface DeviceService {

    class Device {
        public String id;
        public String name;
    }

    class DeviceStatus {
        public enum State {
            UNKNOWN, PENDING, DONE, FAILED
        }

        public Device device;
        public State state;
    }

    LiveData<List<Device>> getConnectedDevices();

    LiveData<DeviceStatus> getDeviceStatus(Device device);
}
