/*
 * Result of the purchase call; Gson fills its single entitlementId field, which stays null when
 * the response lacks that key.
 */
package com.dalrera.android.tv.gaia.v2.ws.vod;

import com.google.gson.annotations.SerializedName;

public class Entitlement {

    @SerializedName("entitlementId")
    private String entitlementId;

    public String getEntitlementId() {
        return entitlementId;
    }

    @Override
    public String toString() {
        return "";
    }
}
