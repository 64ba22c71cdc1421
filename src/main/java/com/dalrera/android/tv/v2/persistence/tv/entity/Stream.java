/*
 * One stream's uri, protocol and protection, kept inside Channel's streams list through
 * StreamListConverter.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;

public class Stream {

    @ColumnInfo(name = "stream_uri")
    public String streamUri;

    @ColumnInfo(name = "stream_protocol")
    public String streamProtocol;

    @ColumnInfo(name = "stream_protection")
    public String streamProtection;
}
