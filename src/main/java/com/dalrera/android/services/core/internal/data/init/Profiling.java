/*
 * Profiling details from the init reply, read by Gson into four strings that the getters return
 * unchanged, so each may be null when its key is absent.
 */
package com.dalrera.android.services.core.internal.data.init;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profiling {

    @Expose
    @SerializedName("environment")
    private String environment;
    @Expose
    @SerializedName("operator")
    private String operator;

    @Expose
    @SerializedName("profile")
    private String profile;

    /**
     * Kept as the raw string from the reply; nothing here parses it, unlike the timestamp in
     * WsUserProfile, which goes through DateFormatter.
     */
    @Expose
    @SerializedName("updateDate")
    private String updateDate;

    @Nullable
    public String getEnvironment() {
        return environment;
    }

    @Nullable
    public String getOperator() {
        return operator;
    }

    @Nullable
    public String getProfile() {
        return profile;
    }

    @Nullable
    public String getUpdateDate() {
        return updateDate;
    }


    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public String toString() {
        return "";
    }
}
