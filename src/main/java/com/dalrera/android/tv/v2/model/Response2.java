/*
 * Carries either a data value or a TvError; the Exception constructor wraps the exception as the
 * cause of a TvError.
 */
package com.dalrera.android.tv.v2.model;

import android.support.annotation.Nullable;

public class Response2<T> {

    private TvError error;
    private T data;

    public Response2(Exception exception) {
        this(TvError.builder().withCause(exception).build());
    }

    public Response2(T data) {
        this.data = data;
    }

    public Response2(TvError error) {
        this.error = error;
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public TvError getError() {
        return error;
    }

    /**
     * Checks only data, so a response built with null data reports neither data nor an error.
     */
    public boolean hasData() {
        return data != null;
    }

    @Override
    public String toString() {
        return "";
    }
}
