/*
 * Gson-mapped holder for the nested "ags" object; it has no fields, and toString yields an empty
 * string.
 */
package com.dalrera.android.services.core.internal.data;

/**
 * Wrapping object used in webservice usage: the "ags" object nested in the network information.
 * Nothing sets its content; it stays null in a request unless received.
 */
public class Ags {

    public Ags() {
    }

    @Override
    public String toString() {
        return "";
    }
}
