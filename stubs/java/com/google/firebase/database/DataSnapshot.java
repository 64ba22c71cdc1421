/*
 * Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): the service
 * is not served here; only the members the program calls.
 */
package com.google.firebase.database;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Value of a location when it was read: a map for a location with children, else a leaf value.
 */
public class DataSnapshot {

    @Nullable
    private final Object value;

    DataSnapshot(@Nullable Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        // Only direct keys match; the real hasChild also accepts slash-separated paths.
        return value instanceof Map && ((Map<?, ?>) value).containsKey(path);
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
