/*
 * Room entity that stores one row per operator and profile pair, together with the environment and
 * update date of that profiling. Rows are built either field by field or from a Profiling model.
 * Because of the composite primary key, a second row with the same operator and profile collides
 * with the first. All four columns are immutable.
 */
package com.dalrera.android.services.core.internal.data.db;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.dalrera.android.services.core.internal.data.init.Profiling;

/**
 * Database table definition containing the Operator and Profiling information
 */
@Entity(tableName = "getapps_remote_profiling", primaryKeys = {"operator", "profile"})
public class RemoteProfiling {

    private final @NonNull
    String operator;

    private final @NonNull
    String profile;

    private final @NonNull
    String environment;

    // The update date is kept as the string taken from Profiling.getUpdateDate(). No date parsing
    // happens here.
    private final @NonNull
    String updateDate_s;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public RemoteProfiling(@NonNull String operator, @NonNull String profile, @NonNull String environment, @NonNull String updateDate_s) {
        this.operator = operator;
        this.profile = profile;
        this.environment = environment;
        this.updateDate_s = updateDate_s;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public RemoteProfiling(@NonNull Profiling profiling) {
        // Each null from Profiling becomes an empty string, so the non-null columns hold. For
        // example, a Profiling with no operator and no profile maps to the key pair ("", "").
        this.operator = profiling.getOperator() != null ? profiling.getOperator() : "";
        this.profile = profiling.getProfile() != null ? profiling.getProfile() : "";
        this.environment = profiling.getEnvironment() != null ? profiling.getEnvironment() : "";
        this.updateDate_s = profiling.getUpdateDate() != null ? profiling.getUpdateDate() : "";
    }

    public @NonNull
    String getOperator() {
        return operator;
    }

    public @NonNull
    String getProfile() {
        return profile;
    }

    public @NonNull
    String getEnvironment() {
        return environment;
    }

    public @NonNull
    String getUpdateDate_s() {
        return updateDate_s;
    }
}
