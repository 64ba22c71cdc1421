package com.dalrera.android.tv.v2.provider;

import java.util.List;

/**
 * Device-level operations for the current account.
 */
public interface DeviceProvider extends Provider, Connectable {

    /**
     * Returns unique device ID
     */
    public String getDeviceId();

    /**
     * Return list of devices linked to this account
     * @param count Maximum value to returns
     */
    public List<String> getDevices(int count);

    /**
     * Dissociate a linked device
     */
    public void dissociate(String deviceId);
}
