/*
 * Groups the restriction columns that Channel and Store embed under a restriction_ prefix. The
 * @ColumnInfo names, not the field names, define those columns.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;

public class Restriction {

    @ColumnInfo(name = "min_resolution")
    public Integer minResolution;

    @ColumnInfo(name = "chromecast")
    public Boolean flagOne;

    @ColumnInfo(name = "airplay")
    public Boolean flagTwo;

    @ColumnInfo(name = "hdmi")
    public Boolean flagThree;

    @ColumnInfo(name = "lan")
    public Boolean flagFour;
}
