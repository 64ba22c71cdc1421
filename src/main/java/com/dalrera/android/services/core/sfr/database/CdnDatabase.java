/*
 * Room database declaration for five cached tables at schema version 3, with StringListConverters
 * registered for column type conversion. Each abstract getter returns the DAO for one area, and
 * CdnDatabase_Impl supplies the implementations.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData;

/**
 * Defines the Room database object for the services core sfr
 */
@Database(entities = {WsApplicationData.class, WsSplashSettingsData.class, WsSplashPicture.class, WsTutorialData.class, MoreInfo.class}, version = 3)
@TypeConverters(StringListConverters.class)
public abstract class CdnDatabase extends RoomDatabase {

    // CdnDatabase_Impl creates this DAO on the first request and returns the same instance
    // afterwards.
    public abstract ApplicationDao getApplicationDao();

    public abstract SplashDao getSplashSettingsDao();

    public abstract TutorialDao getTutorialDao();

    public abstract MoreInfoDao getMoreInfoDao();

}
