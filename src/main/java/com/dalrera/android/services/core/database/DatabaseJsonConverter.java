/*
 * Turns any object into JSON text with a default Gson instance built fresh on every call.
 */
package com.dalrera.android.services.core.database;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.GsonBuilder;

/**
 * Converts objects stored as JSON text in the database.
 */
public class DatabaseJsonConverter {

    private DatabaseJsonConverter() {
    }

    /**
     * @param value object to store
     * @return its JSON text, "null" for a null object
     */
    @NonNull
    public static String toJson(@Nullable Object value) {
        // A default Gson ignores @Expose and omits null fields. Every non-transient, non-static
        // field that holds a value is therefore written.
        return new GsonBuilder().create().toJson(value);
    }
}
