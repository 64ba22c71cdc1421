/*
 * Translates an identity between the numeric type codes of Identity and the string type names used
 * in JSON. The Identity constructor maps the code to a string and copies the user id, the
 * network-authentication flag and the profile, wrapping the profile in WsUserProfile.
 * getIdentityType maps the string back and getUserProfile unwraps the profile. An Identity
 * converted here reads back with the same type whenever its code is one of the seven handled.
 */
package com.dalrera.android.services.core.internal.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.UserProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapping object used in webservice usage
 */
@SuppressWarnings("unused")
public class WsIdentity {

    private static final Logger LOGGER = LoggerFactory.getLogger(WsIdentity.class);

    /**
     * These strings are the JSON values of type. getIdentityType matches them case-sensitively, so
     * a value with different casing falls to the default.
     */
    public static final String TYPE_NETWORK_MSISDN_VALUE = "MSISDN";
    public static final String TYPE_NETWORK_NDI_VALUE = "NDI";
    public static final String TYPE_APP_SFR_VALUE = "LOGIN_SFR";
    public static final String TYPE_APP_OMT_VALUE = "LOGIN_OMT";
    public static final String TYPE_APP_NC_VALUE = "LOGIN_NC";
    public static final String TYPE_APP_PT_VALUE = "LOGIN_PT";
    public static final String TYPE_APP_LOGIN_VALUE = "LOGIN";

    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("value")
    private String value;
    /**
     * Boxed Boolean, so a missing flag stays null instead of false.
     */
    @Expose
    @SerializedName("isNetworkAuthenticated")
    private Boolean isNetworkAuthenticated;
    @Expose
    @SerializedName("userProfile")
    private WsUserProfile userProfile;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public WsIdentity() {
    }

    /**
     * Maps the type string to a numeric code. A null or unknown type gives 6, the same as LOGIN.
     * LOGIN_PT gives 5, matching the constructor below, which turns 5
     * into LOGIN_PT.
     */
    public int getIdentityType() {

        // The null check is needed because a switch on a null String throws NullPointerException.
        if (type != null) {

            switch (type) {
                case TYPE_NETWORK_MSISDN_VALUE:
                    return Identity.TYPE_NETWORK_MSISDN;
                case TYPE_NETWORK_NDI_VALUE:
                    return Identity.TYPE_NETWORK_NDI;
                case TYPE_APP_SFR_VALUE:
                    return Identity.TYPE_APP_SFR;
                case TYPE_APP_NC_VALUE:
                    return Identity.TYPE_APP_NC;
                case TYPE_APP_OMT_VALUE:
                    return Identity.TYPE_APP_OMT;
                case TYPE_APP_PT_VALUE:
                    return Identity.TYPE_APP_PT;
                case TYPE_APP_LOGIN_VALUE:
                    return Identity.TYPE_APP_LOGIN;
                default:
                    break;
            }
        }

        return Identity.TYPE_APP_LOGIN;
    }

    @Nullable
    public Boolean getIsNetworkAuthenticated() {
        return isNetworkAuthenticated;
    }

    public void setIsNetworkAuthenticated(Boolean isNetworkAuthenticated) {
        this.isNetworkAuthenticated = isNetworkAuthenticated;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    public UserProfile getUserProfile() {
        // Unwraps the stored WsUserProfile into the public UserProfile type; returns null when no
        // profile was received or set.
        return this.userProfile != null ? this.userProfile.getUserProfile() : null;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public WsIdentity(@NonNull Identity identity) {

        // An unknown code matches no case and leaves type null. getIdentityType then reports
        // TYPE_APP_LOGIN for it, so such an identity does not keep its original code on the way
        // back.
        switch (identity.type) {
            case Identity.TYPE_NETWORK_NDI:
                this.type = TYPE_NETWORK_NDI_VALUE;
                break;
            case Identity.TYPE_NETWORK_MSISDN:
                this.type = TYPE_NETWORK_MSISDN_VALUE;
                break;
            case Identity.TYPE_APP_LOGIN:
                this.type = TYPE_APP_LOGIN_VALUE;
                break;
            case Identity.TYPE_APP_OMT:
                this.type = TYPE_APP_OMT_VALUE;
                break;
            case Identity.TYPE_APP_NC:
                this.type = TYPE_APP_NC_VALUE;
                break;
            case Identity.TYPE_APP_SFR:
                this.type = TYPE_APP_SFR_VALUE;
                break;
            case Identity.TYPE_APP_PT:
                this.type = TYPE_APP_PT_VALUE;
                break;
            default:
                break;
        }

        this.value = identity.userId;
        this.isNetworkAuthenticated = identity.isNetworkAuthenticated;
        // The profile is wrapped in a new WsUserProfile, while value and the flag are taken as
        // they are; a null profile stays null.
        this.userProfile = identity.userProfile != null ? new WsUserProfile(identity.userProfile) : null;
    }

    @Override
    public String toString() {
        return "";
    }
}
