/*
 * Gson-mapped configuration group with no setters; its name and its list of Content entries come
 * only from parsing.
 */
package com.dalrera.android.services.core.internal.data.init;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One named configuration group of the INIT_APP response and its key/value contents.
 */
public class Configuration {

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Stays null when the response has no "content" key, so callers must check before iterating.
     */
    @Expose
    @SerializedName("content")
    private List<Content> content = null;

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public List<Content> getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "";
    }
}
