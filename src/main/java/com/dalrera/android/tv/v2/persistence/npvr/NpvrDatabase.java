/*
 * Room database declaration for the recording store: two tables, from NpvrRecordEntity and
 * SettingsEntity, at schema version 2. It also holds the file name shared with the holder and a
 * package-private accessor for the record DAO.
 */
package com.dalrera.android.tv.v2.persistence.npvr;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.dalrera.android.tv.v2.persistence.npvr.dao.NpvrDao;
import com.dalrera.android.tv.v2.persistence.npvr.entity.NpvrRecordEntity;
import com.dalrera.android.tv.v2.persistence.npvr.entity.SettingsEntity;

@Database(entities = {
        NpvrRecordEntity.class, SettingsEntity.class
}, version = 2)
public abstract class NpvrDatabase extends RoomDatabase {
    static final String DATABASE_NAME = "npvr-db";

    abstract NpvrDao getRecordDao();

}
