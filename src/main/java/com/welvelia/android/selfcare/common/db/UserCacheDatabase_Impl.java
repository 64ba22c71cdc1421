/*
 * Concrete Room database for UserCacheDatabase. It builds the SQLite open helper with the
 * user_cache schema, wires the invalidation tracker to that table, and hands out a single DAO
 * instance. On creation it runs the table DDL and then the registered callbacks, CreateCallback
 * among them. On open it starts invalidation tracking before the callbacks run. After a migration
 * it checks the live table against the expected column set.
 */
package com.welvelia.android.selfcare.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class UserCacheDatabase_Impl extends UserCacheDatabase {
  /**
   * volatile so the double-checked creation in userCacheDao publishes a fully built DAO to other
   * threads.
   */
  private volatile UserCacheDao _userCacheDao;

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_cache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends and copies the write-ahead log into the main database file
      // before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an outer
      // one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only user_cache is tracked; observers registered on that name, as in observeByUserAndData,
    // are notified when it changes.
    return new InvalidationTracker(this, "user_cache");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id and update_date are NOT NULL to match the int and long fields, while the string
        // columns allow NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `data_id` TEXT, `raw_data` TEXT, `update_date` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity string, which must equal the first hash passed to
        // RoomOpenHelper below or opening fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"93d9e64b98a22abb70d1b4cc8f2d6c78\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user_cache`");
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
        // The tracker is set up on this connection before the registered callbacks receive it.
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
        // Each Column gives name, type affinity, not-null flag and primary key position; id is at
        // key position 1, and no other column is part of the key.
        final HashMap<String, TableInfo.Column> _columnsUserCache = new HashMap<String, TableInfo.Column>(5);
        _columnsUserCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUserCache.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsUserCache.put("data_id", new TableInfo.Column("data_id", "TEXT", false, 0));
        _columnsUserCache.put("raw_data", new TableInfo.Column("raw_data", "TEXT", false, 0));
        _columnsUserCache.put("update_date", new TableInfo.Column("update_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserCache = new TableInfo("user_cache", _columnsUserCache, _foreignKeysUserCache, _indicesUserCache);
        final TableInfo _existingUserCache = TableInfo.read(_db, "user_cache");
        // Any difference in columns, foreign keys or indices fails the open, with the expected and
        // found layouts in the message.
        if (! _infoUserCache.equals(_existingUserCache)) {
          throw new IllegalStateException("Migration didn't properly handle user_cache(com.welvelia.android.selfcare.common.db.UserCacheEntity).\n"
                  + " Expected:\n" + _infoUserCache + "\n"
                  + " Found:\n" + _existingUserCache);
        }
      }
    }, "93d9e64b98a22abb70d1b4cc8f2d6c78", "d528fc694093d79ada3e40baf0e3f973");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public UserCacheDao userCacheDao() {
    // Fast path without locking once the DAO exists; the synchronized block creates it at most
    // once.
    if (_userCacheDao != null) {
      return _userCacheDao;
    } else {
      synchronized(this) {
        if(_userCacheDao == null) {
          _userCacheDao = new UserCacheDaoImpl(this);
        }
        return _userCacheDao;
      }
    }
  }
}
