/*
 * Declares the Room database at schema version 7, covering ten entity classes, with DataConverters
 * for column type conversion, and exposes four DAOs. create builds either an in-memory instance or
 * a file-backed one named DATABASE_NAME. The file-backed instance registers the 5→6 and 6→7
 * migrations and falls back to destructive recreation for any other version path.
 */
package com.dalrera.android.services.core.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.services.common.api.data.EntryGroup;
import com.dalrera.android.services.common.api.data.Record;
import com.dalrera.android.services.common.api.data.Status;
import com.dalrera.android.services.core.internal.data.DbPushConfiguration;
import com.dalrera.android.services.core.internal.data.RequestConfiguration;
import com.dalrera.android.services.core.internal.data.Session;
import com.dalrera.android.services.core.internal.data.Tag;
import com.dalrera.android.services.core.internal.data.WsInitApp;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.db.DbIdentity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Database(entities = {
        WsInitApp.Response.class,
        Status.class,
        EntryGroup.EntryItem.class,
        DbIdentity.class,
        Record.class,
        Session.class,
        Tag.class,
        RequestConfiguration.class,
        WsResult.class,
        DbPushConfiguration.class
}, version = 7)
@TypeConverters(DataConverters.class)
public abstract class SunDatabase extends RoomDatabase {

    /**
     * database name
     */
    public final static String DATABASE_NAME = "sun-sr.db";

    /**
     * logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(SunDatabase.class);

    /**
     * getter that represent the Dao related to session owned tag
     *
     * @return a SessionTagDao instance
     */
    public abstract SessionTagDao getTagDao();

    /**
     * Obtain the IdentityDao
     *
     * @return IdentityDao instance
     */
    public abstract IdentityDao getDbIdentityDao();

    /**
     * Obtain the InitAppDao
     *
     * @return InitAppDao instance
     */
    public abstract InitAppDao getSessionDao();

    /**
     * Obtain the RequestDao
     *
     * @return RequestDao instance
     */
    public abstract RequestDao getRequestConfigurationDao();

    // An in-memory database gets no migrations and ignores sqliteOpenHelperFactory. The
    // file-backed path uses the passed context as given.
    public static SunDatabase create(@NonNull Context context, @Nullable SupportSQLiteOpenHelper.Factory sqliteOpenHelperFactory, boolean inMemory) {
        // Create Room database builder
        // in memory if needed
        final RoomDatabase.Builder<SunDatabase> databaseBuilder;
        if (inMemory) {
            databaseBuilder = Room.inMemoryDatabaseBuilder(context.getApplicationContext(), SunDatabase.class);
        } else {
            // An upgrade from 5 chains both migrations to reach 7. An upgrade from a version with
            // no registered path, such as 4, drops and recreates the tables, losing their data.
            databaseBuilder = Room.databaseBuilder(context, SunDatabase.class, DATABASE_NAME)
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .fallbackToDestructiveMigration();

            // Use open helper factory if one is given
            if (sqliteOpenHelperFactory != null) {
                // Replaces Room's default SQLite open helper, for the file-backed database only.
                databaseBuilder.openHelperFactory(sqliteOpenHelperFactory);
            }
        }

        // Room opens the database, and runs any migration, on first access rather than here.
        return databaseBuilder.build();
    }

    /**
     * Migration version 6.7 : add DbPushConfiguration.pushConfigurationSystemEnabled
     */
    public final static Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Adding a NOT NULL column to a table that has rows needs a default, so every existing
            // row gets 1.
            database.execSQL("ALTER TABLE DbPushConfiguration ADD COLUMN push_configuration_system_enabled INTEGER NOT NULL DEFAULT 1");
        }
    };

    /**
     * Migration version 5.6 : Reset session tag info (tag_info)
     */
    public final static Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Clears tag_info in every Tag row without changing the schema.
            database.execSQL("UPDATE Tag SET tag_info=NULL");
        }
    };
}
