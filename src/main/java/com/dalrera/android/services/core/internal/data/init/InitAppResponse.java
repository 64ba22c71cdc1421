/*
 * Holds the reply to the app initialisation call as read by Gson: the server timestamp, a
 * configuration list, poll settings, profiling data and an action. Keys missing from the JSON
 * leave their field null, and the nullable getters pass that null on to the caller.
 */
package com.dalrera.android.services.core.internal.data.init;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitAppResponse {

    @Expose
    @SerializedName("ts")
    private String ts;
    @Expose
    @SerializedName("configurations")
    private List<Configuration> configurations = null;
    @Expose
    @SerializedName("polls")
    private Polls polls;
    @Expose
    @SerializedName("profiling")
    private Profiling profiling;
    @Expose
    @SerializedName("action")
    private Action action;

    @Nullable
    public Action getAction() {
        return action;
    }

    @Nullable
    public List<Configuration> getConfigurations() {
        return configurations;
    }

    @Nullable
    public Polls getPolls() {
        return polls;
    }

    @Nullable
    public Profiling getProfiling() {
        return profiling;
    }

    @Nullable
    public String getTs() {
        return ts;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setConfigurations(List<Configuration> configurations) {
        this.configurations = configurations;
    }

    public void setPolls(Polls polls) {
        this.polls = polls;
    }

    public void setProfiling(Profiling profiling) {
        this.profiling = profiling;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "";
    }
}
