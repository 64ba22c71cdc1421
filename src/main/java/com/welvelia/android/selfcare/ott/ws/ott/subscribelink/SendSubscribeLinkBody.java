/*
 * Request body asking for a subscribe link: the contact email and msisdn, the CMS offer under
 * dataCMS and the device info under deviceIdentifier. Every field is set once in the constructor
 * and has only a getter, so a body cannot change after it is built.
 */
package com.welvelia.android.selfcare.ott.ws.ott.subscribelink;

import com.welvelia.android.selfcare.ott.ws.cms.CmsOffer;
import com.welvelia.android.selfcare.ott.ws.ott.common.DeviceInfo;

import com.google.gson.annotations.SerializedName;

public class SendSubscribeLinkBody {

    @SerializedName("email")
    private String email;

    @SerializedName("msisdn")
    private String msisdn;

    @SerializedName("dataCMS")
    private CmsOffer dataCms;

    @SerializedName("deviceIdentifier")
    private DeviceInfo deviceIdentifier;

    public SendSubscribeLinkBody(String email, String msisdn, CmsOffer dataCms, DeviceInfo deviceIdentifier) {
        this.email = email;
        this.msisdn = msisdn;
        this.dataCms = dataCms;
        this.deviceIdentifier = deviceIdentifier;
    }

    public CmsOffer getDataCms() {
        return dataCms;
    }

    public DeviceInfo getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getEmail() {
        return email;
    }

    public String getMsisdn() {
        return msisdn;
    }

    /**
     * Concatenation prints a null field as null and renders the two nested objects through their
     * own toString; the label dataCMS follows the JSON key rather than the field name.
     */
    @Override
    public String toString() {
        return "SendSubscribeLinkBody{" +
                "email='" + email + '\'' +
                ", msisdn='" + msisdn + '\'' +
                ", dataCMS='" + dataCms + '\'' +
                ", deviceIdentifier='" + deviceIdentifier + '\'' +
                '}';
    }
}
