/*
 * Request body that serializes as an object with a single deviceIdentifier member; its value is
 * fixed by the constructor and it has no getter.
 */
package com.welvelia.android.selfcare.ott.ws.ott.voucher;

import com.welvelia.android.selfcare.ott.ws.ott.common.DeviceInfo;

import com.google.gson.annotations.SerializedName;

public class DeviceIdentifierBody {

    @SerializedName("deviceIdentifier")
    private DeviceInfo deviceIdentifier;

    public DeviceIdentifierBody(DeviceInfo deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }
}
