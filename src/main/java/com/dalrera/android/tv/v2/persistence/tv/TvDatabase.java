/*
 * Declares the Room database that holds eight entity tables and registers four converter classes
 * for every column of those entities. DATABASE_NAME gives the file name tv-db. TvDatabase_Impl
 * supplies the schema creation, the migration check and the DAO instance.
 */
package com.dalrera.android.tv.v2.persistence.tv;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.dalrera.android.tv.v2.persistence.tv.dao.TvDao;
import com.dalrera.android.tv.v2.persistence.tv.entity.ActiveAccount;
import com.dalrera.android.tv.v2.persistence.tv.entity.Channel;
import com.dalrera.android.tv.v2.persistence.tv.entity.ChannelHistory;
import com.dalrera.android.tv.v2.persistence.tv.entity.FavoriteChannel;
import com.dalrera.android.tv.v2.persistence.tv.entity.LastUpdate;
import com.dalrera.android.tv.v2.persistence.tv.entity.Store;
import com.dalrera.android.tv.v2.persistence.tv.entity.TvPreference;
import com.dalrera.android.tv.v2.persistence.tv.entity.UserRights;

import app.tv.converter.DateConverter;
import app.tv.converter.ImageListConverter;
import app.tv.converter.SerializableConverter;
import app.tv.converter.StringListConverter;

/**
 * Version 14 must equal the version passed to RoomOpenHelper.Delegate in TvDatabase_Impl; if the
 * stored database has another version, Room needs a migration path to reach this one.
 */
@Database(entities = { ActiveAccount.class, Channel.class , ChannelHistory.class, FavoriteChannel.class, Store.class, LastUpdate.class, TvPreference.class, UserRights.class }, version = 14)
@TypeConverters({DateConverter.class, SerializableConverter.class, StringListConverter.class, ImageListConverter.class})
public abstract class TvDatabase extends RoomDatabase {
    // File name of the TV database
    static final String DATABASE_NAME = "tv-db";

    // TvDatabase_Impl creates one TvDaoImpl on first call and returns that same instance on every
    // later call.
    public abstract TvDao tvDao();
}
