/*
 * Concrete Room database for the token table. createOpenHelper wires a RoomOpenHelper delegate
 * that creates, drops, opens and validates the version 3 schema, checked against stored identity
 * hashes. The invalidation tracker watches the token table, clearAllTables empties it, and
 * tokenDao hands out one lazily built TokenDaoImpl that all callers share.
 */
package com.dalrera.android.tv.account.v2.token.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dalrera.android.tv.account.v2.token.db.dao.TokenDao;
import com.dalrera.android.tv.account.v2.token.db.dao.TokenDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class TokenDatabase_Impl extends TokenDatabase {
  private volatile TokenDao dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 3 must match the @Database version. The two strings after the
    // delegate are hashes that Room compares with room_master_table to tell whether the stored
    // schema matches this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The same table shape that MIGRATION_1_2 produces, so created and migrated databases
        // agree.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `token` (`login` TEXT NOT NULL, `token` TEXT, `lastupdate` INTEGER, PRIMARY KEY(`login`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash so that later opens can compare it against the expected one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"62be08deafa00141d0cb91c97c763e14\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `token`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker set up before the registered
        // callbacks run, so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected columns: login is TEXT, NOT NULL and primary key position 1; token and
        // lastupdate are nullable and not part of the key.
        final HashMap<String, TableInfo.Column> _columnsToken = new HashMap<String, TableInfo.Column>(3);
        _columnsToken.put("login", new TableInfo.Column("login", "TEXT", true, 1));
        _columnsToken.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsToken.put("lastupdate", new TableInfo.Column("lastupdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesToken = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoToken = new TableInfo("token", _columnsToken, _foreignKeysToken, _indicesToken);
        final TableInfo _existingToken = TableInfo.read(_db, "token");
        // Any difference between the expected and the actual table, such as a missing NOT NULL,
        // throws, with both descriptions in the message.
        if (! _infoToken.equals(_existingToken)) {
          throw new IllegalStateException("Migration didn't properly handle token(com.dalrera.android.tv.account.v2.token.db.entity.TokenEntity).\n"
                  + " Expected:\n" + _infoToken + "\n"
                  + " Found:\n" + _existingToken);
        }
      }
    }, "62be08deafa00141d0cb91c97c763e14", "5c46b66fc5eb3820f414f82a698f51df");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "token");
  }

  @Override
  public void clearAllTables() {
    // Guarded by assertNotMainThread, because a full clear plus VACUUM can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction. The finally block ends it even on failure, then
      // checkpoints the WAL so the change reaches the main file. VACUUM runs only outside a
      // transaction, since SQLite rejects VACUUM inside one.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `token`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TokenDao tokenDao() {
    // Double-checked lazy creation: dao is volatile, so the unlocked fast path sees a fully built
    // instance, and the lock ensures only one TokenDaoImpl is ever created.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new TokenDaoImpl(this);
        }
        return dao;
      }
    }
  }
}
