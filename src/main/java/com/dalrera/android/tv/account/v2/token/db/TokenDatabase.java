/*
 * Declares the Room database holding the single Token entity at schema version 3, with Converters
 * registered for column types; tokenDao is its access point for token queries.
 */
package com.dalrera.android.tv.account.v2.token.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.dalrera.android.tv.account.v2.token.db.converters.Converters;
import com.dalrera.android.tv.account.v2.token.db.dao.TokenDao;
import com.dalrera.android.tv.account.v2.token.db.entity.Token;

/**
 * Database class holding the Token table.
 */
@Database(
        entities = {
                Token.class,
        },
        version = 3
)
@TypeConverters({Converters.class})
public abstract class TokenDatabase extends RoomDatabase {

    // The file name used by TokenDatabaseManager both to build and to delete the database.
    static final String DATABASE_NAME = "tv-token-db";

    ////////////////
    // Daos       //
    ////////////////

    public abstract TokenDao tokenDao();

}
