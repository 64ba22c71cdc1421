/*
 * Gson-mapped key/value pair parsed from a configuration group; either side is null when its key
 * is missing from the JSON.
 */
package com.dalrera.android.services.core.internal.data.init;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One key/value entry of a configuration group.
 */
public class Content {

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("value")
    private String value;

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "";
    }
}
