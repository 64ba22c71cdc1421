/*
 * Gson model of one customer line entry with five strings read from the keys setTopBox, crmId,
 * phoneNumber, status and pswProfile; UserProfileV1 uses it as the element type of both its
 * landLines and mobileLines lists.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerDetails {

    private static final Logger logger = LoggerFactory.getLogger(CustomerDetails.class);

    @SerializedName("setTopBox")
    private String setTopBox;

    @SerializedName("crmId")
    private String crmId;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("status")
    private String status;

    @SerializedName("pswProfile")
    private String pswProfile;

    /**
     * Getters return the deserialized value unchanged, which is null whenever the key was absent
     * from the response.
     */
    public String getCrmId() {
        return crmId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPswProfile() {
        return pswProfile;
    }

    public String getSetTopBox() {
        return setTopBox;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "";
    }
}
