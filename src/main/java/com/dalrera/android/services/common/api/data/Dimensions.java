/*
 * Width and height pair mapped to two Room columns, plus a flag and a counter that Room skips; the
 * copy constructor carries all four fields across.
 */
package com.dalrera.android.services.common.api.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;

public class Dimensions {
    @ColumnInfo(name = "nps")
    public final int width;

    @ColumnInfo(name = "redirectToStore")
    public final int height;

    /**
     * Ignored by Room, so instances Room loads start with false here and 0 in counter.
     */
    @Ignore
    public boolean flagged;

    @Ignore
    public int counter;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }

    public Dimensions(@NonNull Dimensions dimensions) {
        this.width = dimensions.width;
        this.height = dimensions.height;
        this.counter = dimensions.counter;
        this.flagged = dimensions.flagged;
    }
}
