package com.dalrera.android.tv.v2.model;

import android.support.annotation.Nullable;

/**
 * This class represents a result from an operation which can result in a value or an error
 */
public class Result<R, E extends Exception> {

    /**
     * Only one of the two fields is set by the constructors; the other stays null.
     */
    private R value;
    private E error;

    /**
     * Constructor - used when there is a value
     * @param value the value
     */
    public Result(R value) {
        this.value = value;
    }

    /**
     * Constructor - used when there is an error
     * @param error the error
     */
    public Result(E error) {
        // A null argument is ambiguous between the two constructors and needs a cast to pick one.
        this.error = error;
    }

    /**
     * Get the error
     * @return the error,
     */
    @Nullable
    public E getError() {
        return error;
    }

    /**
     * Get the value
     * @return the value
     */
    @Nullable
    public R getValue() {
        return value;
    }

    /**
     * Does this result has a value
     * @return true if has value, false otherwise
     */
    public boolean hasValue() {
        // False when the value is null, including the case of a result built with a null value and
        // no error.
        return this.value != null;
    }

    @Override
    public String toString() {
        return "";
    }
}
