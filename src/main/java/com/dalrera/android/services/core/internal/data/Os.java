/*
 * Gson-mapped description of the device operating system, filled through its setters before it is
 * serialized into webservice bodies. Each field maps to the JSON key named in its annotation, and
 * toString yields an empty string.
 */
package com.dalrera.android.services.core.internal.data;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapping object used in webservice usage
 */
public class Os {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("versionName")
    private String versionName;
    /**
     * Boxed, so a missing version code stays null instead of reading as 0.
     */
    @Expose
    @SerializedName("versionCode")
    private Integer versionCode;

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Nullable
    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Nullable
    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public Os() {
    }

    @Override
    public String toString() {
        return "";
    }
}
