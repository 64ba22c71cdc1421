/*
 * Concrete Room database behind NpvrDatabase: it creates, validates and tracks the npvr_record and
 * settings tables and supplies the record DAO. createOpenHelper sets up a RoomOpenHelper whose
 * delegate creates the tables on a fresh file and checks the existing schema after a migration.
 * When the database opens, the delegate stores the connection and starts invalidation tracking.
 * clearAllTables empties both tables, and getRecordDao lazily creates one NpvrDaoImpl that all
 * callers share.
 */
package com.dalrera.android.tv.v2.persistence.npvr;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dalrera.android.tv.v2.persistence.npvr.dao.NpvrDao;
import com.dalrera.android.tv.v2.persistence.npvr.dao.NpvrDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class NpvrDatabase_Impl extends NpvrDatabase {
  /**
   * volatile so that the unlocked read in getRecordDao sees a fully constructed DAO once another
   * thread has created it.
   */
  private volatile NpvrDao recordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 2 matches the declared schema version. The two hash strings let Room tell
    // whether an existing file was made with this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Records are keyed by service and start time together, so two recordings on the same
        // service with the same begin timestamp collide. Only service_id and the two timestamps
        // are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `npvr_record` (`recording_id` TEXT, `epg_id` TEXT, `diffusion_id` TEXT, `service_id` TEXT NOT NULL, `title` TEXT, `short_synopsis` TEXT, `long_synopsis` TEXT, `url_image` TEXT, `begin_timestamp` INTEGER NOT NULL, `end_timestamp` INTEGER NOT NULL, `npvr_stream_data` TEXT, `recording_state` TEXT, `recording_status` TEXT, `category` TEXT, PRIMARY KEY(`service_id`, `begin_timestamp`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`key` TEXT NOT NULL, `value` INTEGER, PRIMARY KEY(`key`))");
        // Room's bookkeeping table: the schema hash written here is compared on later opens to
        // detect schema changes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a36569fa262924197bf62d368a948719\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when the tables are rebuilt after a destructive migration; the bookkeeping table
        // is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `npvr_record`");
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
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
        // Keeps the open connection and starts invalidation tracking before the user callbacks
        // run, so observers of these tables are notified from the first write.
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
        // Builds the expected shape of npvr_record: each column's name, type, NOT NULL flag and
        // position in the primary key, where 0 means not part of it. For example, service_id is 1
        // and begin_timestamp is 2.
        final HashMap<String, TableInfo.Column> _columnsNpvrRecord = new HashMap<String, TableInfo.Column>(14);
        _columnsNpvrRecord.put("recording_id", new TableInfo.Column("recording_id", "TEXT", false, 0));
        _columnsNpvrRecord.put("epg_id", new TableInfo.Column("epg_id", "TEXT", false, 0));
        _columnsNpvrRecord.put("diffusion_id", new TableInfo.Column("diffusion_id", "TEXT", false, 0));
        _columnsNpvrRecord.put("service_id", new TableInfo.Column("service_id", "TEXT", true, 1));
        _columnsNpvrRecord.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsNpvrRecord.put("short_synopsis", new TableInfo.Column("short_synopsis", "TEXT", false, 0));
        _columnsNpvrRecord.put("long_synopsis", new TableInfo.Column("long_synopsis", "TEXT", false, 0));
        _columnsNpvrRecord.put("url_image", new TableInfo.Column("url_image", "TEXT", false, 0));
        _columnsNpvrRecord.put("begin_timestamp", new TableInfo.Column("begin_timestamp", "INTEGER", true, 2));
        _columnsNpvrRecord.put("end_timestamp", new TableInfo.Column("end_timestamp", "INTEGER", true, 0));
        _columnsNpvrRecord.put("npvr_stream_data", new TableInfo.Column("npvr_stream_data", "TEXT", false, 0));
        _columnsNpvrRecord.put("recording_state", new TableInfo.Column("recording_state", "TEXT", false, 0));
        _columnsNpvrRecord.put("recording_status", new TableInfo.Column("recording_status", "TEXT", false, 0));
        _columnsNpvrRecord.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNpvrRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNpvrRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNpvrRecord = new TableInfo("npvr_record", _columnsNpvrRecord, _foreignKeysNpvrRecord, _indicesNpvrRecord);
        // Reads the actual table after a migration. Any difference in columns, foreign keys or
        // indices aborts opening with an exception that lists both shapes.
        final TableInfo _existingNpvrRecord = TableInfo.read(_db, "npvr_record");
        if (! _infoNpvrRecord.equals(_existingNpvrRecord)) {
          throw new IllegalStateException("Migration didn't properly handle npvr_record(com.dalrera.android.tv.v2.persistence.npvr.entity.NpvrRecordEntity).\n"
                  + " Expected:\n" + _infoNpvrRecord + "\n"
                  + " Found:\n" + _existingNpvrRecord);
        }
        // Same check for settings: key is the only primary key column, and value is an optional
        // integer.
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(2);
        _columnsSettings.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsSettings.put("value", new TableInfo.Column("value", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(_db, "settings");
        if (! _infoSettings.equals(_existingSettings)) {
          throw new IllegalStateException("Migration didn't properly handle settings(com.dalrera.android.tv.v2.persistence.npvr.entity.NpvrSettingsEntity).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
      }
    }, "a36569fa262924197bf62d368a948719", "b9b326815c64934ee0f341fce3390294");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are registered, so queries observing either one are refreshed after writes.
    return new InvalidationTracker(this, "npvr_record","settings");
  }

  @Override
  public void clearAllTables() {
    // Room throws if this runs on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so a failure leaves both tables unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `npvr_record`");
      _db.execSQL("DELETE FROM `settings`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction ends, a full checkpoint moves the write-ahead log into the main file.
      // VACUUM, which SQLite forbids inside a transaction, then shrinks the file, but only when no
      // outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  NpvrDao getRecordDao() {
    // Double-checked lookup: the common path reads the volatile field without locking, and the
    // recheck under the lock ensures only one NpvrDaoImpl is ever created.
    if (recordDao != null) {
      return recordDao;
    } else {
      synchronized(this) {
        if(recordDao == null) {
          recordDao = new NpvrDaoImpl(this);
        }
        return recordDao;
      }
    }
  }
}
