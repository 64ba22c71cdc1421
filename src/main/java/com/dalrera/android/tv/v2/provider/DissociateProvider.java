/*
 * Lists the devices linked to the account and unlinks one of them; both calls run on the UI thread
 * and hand back LiveData to observe for the device list or for the outcome of a dissociation,
 * which is given as one of the DissociateState values.
 */
package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import java.util.List;

public interface DissociateProvider extends Provider, Connectable {

    class DeviceId {
        protected String value;

        public DeviceId(String id) {
            this.value = id;
        }

        /**
         * Get device id
         */
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DeviceId) {
                // TextUtils.equals also treats two null values as equal, so DeviceIds that both
                // hold null match each other.
                return TextUtils.equals(((DeviceId) obj).value, value);
            }
            return false;
        }
    }

    /**
     * Plain holder pairing a device with the state of its dissociation; its fields are public and
     * set directly.
     */
    class DissociateStatus {
        public DeviceId device;
        public DissociateState state;

        @Override
        public String toString() {
            return "DissociateStatus{" +
                    "device=" + device +
                    ", status=" + state +
                    '}';
        }

        public enum DissociateState {
            PENDING, SUCCESS, FAILURE, UNKNOWN
        }
    }

    /**
     * Get devices data
     */
    @NonNull
    @UiThread
    LiveData<List<DeviceId>> getDevices();

    /**
     * Dissociate a linked device
     */
    @NonNull
    @UiThread
    LiveData<DissociateStatus> dissociate(DeviceId device);
}
