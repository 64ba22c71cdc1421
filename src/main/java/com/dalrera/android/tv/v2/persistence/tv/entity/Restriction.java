package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;

/**
 * Embedded in Channel and Store with a restriction_ prefix.
 */
public class Restriction {

    @ColumnInfo(name = "min_resolution")
    public Integer minResolution;

    public Boolean flagOne;

    public Boolean flagTwo;

    public Boolean flagThree;

    public Boolean flagFour;
}
