/*
 * Gson-mapped application entry holding only its id, read from and written to the "id" key.
 */
package com.dalrera.android.services.core.internal.data.get;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Store application of the get app response, kept in the database as JSON under its id.
 */
public class StoreApplication {

    /**
     * Starts as an empty string, so an instance built in code or parsed without an id yields ""
     * rather than null.
     */
    @Expose
    @SerializedName(value = "id")
    private String id = "";

    public @NonNull
    String getId() {
        return id;
    }

    public void setId(@NonNull String value) {
        this.id = value;
    }

    @Override
    public String toString() {
        return "";
    }
}
