/*
 * Declares the Room database of continue-watching entries and per-profile audio and caption track
 * choices, with converters for dates and serializable values; getDao() is the single access point
 * for queries.
 */
package com.dalrera.android.tv.v2.persistence.cw;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import app.tv.converter.DateConverter;
import app.tv.converter.SerializableConverter;

import com.dalrera.android.tv.v2.persistence.cw.dao.ContinueWatchingDao;
import com.dalrera.android.tv.v2.persistence.cw.entity.AudioTrack;
import com.dalrera.android.tv.v2.persistence.cw.entity.CaptionTrack;
import com.dalrera.android.tv.v2.persistence.cw.entity.ContinueWatching;

/**
 * Room database for Continue Watching in App TV
 *
 */
@Database(entities = {
        ContinueWatching.class,
        AudioTrack.class,
        CaptionTrack.class
}, version = 11)
@TypeConverters({
        DateConverter.class,
        SerializableConverter.class
})
public abstract class ContinueWatchingDatabase extends RoomDatabase {

    // File name used by ContinueWatchingManager both to build this database and to delete it when
    // asked to clear.
    static final String DB_NAME = "continue-watching-db";

    /**
     * Main DAO for Continue Watching
     * @return ContinueWatchingDao
     */
    public abstract ContinueWatchingDao getDao();
}
