/*
 * Declares the Room database that holds the single download table at schema version 3. Its type
 * converters turn the entity's non-primitive fields into column values. Its one accessor hands out
 * the data access object used to read and write download rows.
 */
package com.welvelia.android.sfrplay.exoplayer_v1.persistence;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.dalrera.android.tv.v2.persistence.converter.FormatConverters;
import com.welvelia.android.sfrplay.exoplayer_v1.persistence.converter.DownloadItemConverters;
import com.welvelia.android.sfrplay.exoplayer_v1.persistence.converter.DownloadStatusConverters;
import com.welvelia.android.sfrplay.exoplayer_v1.persistence.dao.DownloadDao;
import com.welvelia.android.sfrplay.exoplayer_v1.persistence.entity.DownloadItemEntity;

/**
 * Database for downloads.
 * Will store current download items and downloaded items.
 */
@TypeConverters({DownloadItemConverters.class, DownloadStatusConverters.class, FormatConverters.class})
@Database(entities = {DownloadItemEntity.class}, version = 3)
public abstract class DownloadDatabase extends RoomDatabase {

    // File name the database is opened under. It is package-private, so only code in this package
    // can build or open the database by name.
    static final String DATABASE_NAME = "download-db";

    // The concrete subclass answers this with one lazily built DownloadDaoImpl, shared by every
    // caller.
    public abstract DownloadDao downloadDao();
}
