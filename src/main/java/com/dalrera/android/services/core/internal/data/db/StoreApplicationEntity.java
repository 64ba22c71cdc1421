/*
 * Room entity that caches one store application as JSON text keyed by the application id. The
 * second constructor serializes a whole StoreApplication through DatabaseJsonConverter. The first
 * constructor stores an id and JSON text supplied by the caller.
 */
package com.dalrera.android.services.core.internal.data.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.dalrera.android.services.core.database.DatabaseJsonConverter;
import com.dalrera.android.services.core.internal.data.get.StoreApplication;

@Entity(tableName = "store_application_table")
public class StoreApplicationEntity {

    /**
     * Application Id
     */
    @PrimaryKey
    private final @NonNull
    String id;

    /**
     * Json serialized value
     */
    private final @NonNull
    String jsonValue;

    /**
     * Stores the given id and JSON text unchanged, with no serialization step.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public StoreApplicationEntity(@NonNull String id, String jsonValue) {
        this.id = id;
        this.jsonValue = jsonValue;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public StoreApplicationEntity(@NonNull StoreApplication application) {
        this.id = application.getId();
        // Serializes the entire application at construction time. The stored string is a snapshot,
        // so later changes to the application object are not reflected in jsonValue.
        this.jsonValue = DatabaseJsonConverter.toJson(application);
    }

    public @NonNull
    String getId() {
        return id;
    }

    public @NonNull
    String getJsonValue() {
        return jsonValue;
    }

}
