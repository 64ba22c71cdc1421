/*
 * Immutable pairing of a loaded value with its status and a message; all three are set once by the
 * constructor.
 */
package com.dalrera.android.tv.v2.model;

/**
 * A loaded value with its load status.
 */
public class Resource<T> {

    public enum Status {
        SUCCESS, ERROR, LOADING
    }

    public final Status status;
    public final T data;
    public final String message;

    public Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }
}
