/*
 * Immutable pair of a catalogue type and an id. equals is not overridden, so two entry points with
 * the same values are not equal.
 */
package com.dalrera.android.tv.v2.model;

import java.io.Serializable;

/**
 * Entry into a catalogue (VOD or replay).
 */
public class EntryPoint implements Serializable {

    public enum Type {
        VOD_CATALOG, REPLAY_CATALOG
    }

    private final Type type;
    private final String id;

    public EntryPoint(Type type, String id) {
        this.type = type;
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
