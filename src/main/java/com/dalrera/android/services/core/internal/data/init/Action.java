/*
 * Gson-mapped INIT_APP action whose values come only from parsing, since there are no setters.
 * Every getter but getCount returns null when its key is absent from the JSON.
 */
package com.dalrera.android.services.core.internal.data.init;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Action requested by the INIT_APP response (SHOULD_WORK, SHOULD_UPGRADE, MUST_UPGRADE or
 * NOT_COMPATIBLE), with the message and download url to show.
 */
public class Action {

    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("downloadUrl")
    private String downloadUrl;

    /**
     * Boxed, so an absent key stays null; getCount turns that into 0.
     */
    @Expose
    @SerializedName("count")
    private Integer count;

    @Nullable
    public String getAction() {
        return action;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * A missing "count" value reads as 0.
     */
    public int getCount() {
        // Unboxing a null Integer would throw NullPointerException, so the null check comes first.
        return count != null ? count : 0;
    }

    @Override
    public String toString() {
        return "";
    }
}
