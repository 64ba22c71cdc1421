/*
 * Same JSON shape as DeviceIdentifierBody in this package: one deviceIdentifier member set by the
 * constructor and no accessor, so both classes produce identical output for the same DeviceInfo.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.welvelia.android.selfcare.ott.ws.ott.common.DeviceInfo;

import com.google.gson.annotations.SerializedName;

public class DeviceIdentifierRequest {

    @SerializedName("deviceIdentifier")
    private DeviceInfo deviceIdentifier;

    public DeviceIdentifierRequest(DeviceInfo deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }
}
