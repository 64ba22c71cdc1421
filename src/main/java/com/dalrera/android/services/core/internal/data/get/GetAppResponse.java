/*
 * Gson model of a response carrying store categories, store applications, a language, a timestamp
 * and optional profiling. Every field except profiling starts with a non-null default, which is
 * why those getters are @NonNull while getProfiling is @Nullable.
 */
package com.dalrera.android.services.core.internal.data.get;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.services.core.internal.data.init.Profiling;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class GetAppResponse {

    /**
     * Profiling has no default and stays null when the response omits it.
     */
    @Expose
    @SerializedName(value = "profiling")
    private Profiling profiling;

    @Expose
    @SerializedName(value = "ts")
    private String ts = "";

    /**
     * Collections.emptyList() is immutable, so when the JSON omits categories the list returned by
     * the getter cannot be modified. When the key is present, Gson replaces it with a list it
     * builds.
     */
    @Expose
    @SerializedName(value = "categories")
    private List<StoreCategory> categories = Collections.emptyList();

    @Expose
    @SerializedName(value = "applications")
    private List<StoreApplication> applications = Collections.emptyList();

    @Expose
    @SerializedName(value = "language")
    private String language = "";

    public @NonNull
    String getTs() {
        return ts;
    }

    public void setTs(@NonNull String value) {
        this.ts = value;
    }

    public @NonNull
    List<StoreCategory> getCategories() {
        return categories;
    }

    public void setCategories(@NonNull List<StoreCategory> value) {
        this.categories = value;
    }

    public @NonNull
    List<StoreApplication> getApplications() {
        return applications;
    }

    public void setApplications(@NonNull List<StoreApplication> value) {
        this.applications = value;
    }

    public @NonNull
    String getLanguage() {
        return language;
    }

    public void setLanguage(@NonNull String value) {
        this.language = value;
    }

    @Nullable
    public Profiling getProfiling() {
        return profiling;
    }

    public void setProfiling(Profiling value) {
        this.profiling = value;
    }

    @Override
    public String toString() {
        return "";
    }
}
