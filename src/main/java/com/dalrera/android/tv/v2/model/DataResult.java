/*
 * Immutable result whose success is decided solely by whether the error is null. Only one of the
 * two fields is set by each factory.
 */
package com.dalrera.android.tv.v2.model;

/**
 * Result of a data load: the data, or the error that stopped it.
 */
public class DataResult<T> {

    private final T data;
    private final Throwable error;

    private DataResult(T data, Throwable error) {
        this.data = data;
        this.error = error;
    }

    /**
     * Success with null data is allowed, because only the error decides success.
     */
    public static <T> DataResult<T> success(T data) {
        return new DataResult<>(data, null);
    }

    /**
     * A null error gives a result that isSuccess reports as a success.
     */
    public static <T> DataResult<T> failure(Throwable error) {
        return new DataResult<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public Throwable getError() {
        return error;
    }
}
