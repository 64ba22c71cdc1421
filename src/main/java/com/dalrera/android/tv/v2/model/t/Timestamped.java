/*
 * Base type carrying one protected Date timestamp for subclasses and package code.
 */
package com.dalrera.android.tv.v2.model.t;

import java.util.Date;

public class Timestamped {

    protected Date timestamp;

    public
    @Override
    String toString() {
        return "";
    }
}
