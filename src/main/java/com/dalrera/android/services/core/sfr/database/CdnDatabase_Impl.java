/*
 * Concrete Room database for the five tables. createOpenHelper supplies a RoomOpenHelper delegate
 * that creates, drops and checks the tables, and opens the database through the configured SQLite
 * helper factory. On open, the invalidation tracker is initialised over the same five table names,
 * which lets LiveData queries such as ApplicationDaoImpl.findAll refresh after writes. The four
 * DAO getters each build one implementation lazily and cache it in a volatile field.
 * clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class CdnDatabase_Impl extends CdnDatabase {
  /**
   * Null until the first getApplicationDao call. It is volatile so that a fully built instance
   * published by one thread is visible to other threads without locking.
   */
  private volatile ApplicationDao _applicationDao;

  /**
   * Cached like _applicationDao and created by its matching getter.
   */
  private volatile SplashDao _splashSettingsDao;

  private volatile TutorialDao _tutorialDao;

  private volatile MoreInfoDao _moreInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 3 must equal the version in @Database on CdnDatabase. The first hash
    // string must equal the one written to room_master_table in createAllTables, because
    // RoomOpenHelper compares them when it opens an existing file and throws on a mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each statement harmless when the table already exists, for example
        // when createAllTables runs again after dropAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_application` (`timestamp` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `appName` TEXT, `display_order` INTEGER NOT NULL, `description` TEXT, `appIconUrl` TEXT, PRIMARY KEY(`packageName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_splash_settings` (`splash_version` INTEGER, `language` TEXT, `size` TEXT, `orientation` TEXT, `images` TEXT, `splash_run` INTEGER NOT NULL, PRIMARY KEY(`splash_version`))");
        // The image column stores raw bytes as a BLOB and may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_splash_pictures` (`version` INTEGER NOT NULL, `image_index` INTEGER NOT NULL, `language` TEXT NOT NULL, `orientation` TEXT NOT NULL, `image` BLOB, PRIMARY KEY(`version`, `image_index`, `language`, `orientation`))");
        // AUTOINCREMENT makes SQLite assign ever-increasing tutorial_id values that are not reused
        // after deletes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_tutorial` (`tutorial_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_order` INTEGER, `image_name` TEXT, `image` BLOB, `downloaded` INTEGER NOT NULL, `type` INTEGER NOT NULL, `language` TEXT, `application_version` TEXT, `size` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_more_info` (`device` TEXT NOT NULL, `type` TEXT NOT NULL, `version` TEXT, `language` TEXT, `languageDefault` TEXT, `file` TEXT, PRIMARY KEY(`device`, `type`))");
        // room_master_table holds the schema identity that is checked on open. INSERT OR REPLACE
        // keeps a single row even if this runs twice.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0923ebb8bef4abea1c2946badad834ea\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this and then createAllTables when it falls back to a destructive
        // migration. Only the five entity tables are dropped; room_master_table stays and is
        // rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `dalrera_core_sfr_application`");
        _db.execSQL("DROP TABLE IF EXISTS `dalrera_core_sfr_splash_settings`");
        _db.execSQL("DROP TABLE IF EXISTS `dalrera_core_sfr_splash_pictures`");
        _db.execSQL("DROP TABLE IF EXISTS `dalrera_core_sfr_tutorial`");
        _db.execSQL("DROP TABLE IF EXISTS `dalrera_core_sfr_more_info`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards to each registered RoomDatabase callback after the tables exist. mCallbacks is
        // null when no callbacks were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and the invalidation tracker is initialised before any
        // callback runs, so both are ready when a callback uses them.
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
        // After a migration, the actual schema of each table is read back and compared with the
        // expected one. Any difference in columns, types, NOT NULL flags, primary key positions,
        // foreign keys or indices aborts the open with an IllegalStateException. In each
        // TableInfo.Column, the boolean is the NOT NULL flag and the number is the column's
        // position in the primary key, with 0 for columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsDalrera_core_sfr_application = new HashMap<String, TableInfo.Column>(6);
        _columnsDalrera_core_sfr_application.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // Position 1 makes packageName the only key column, matching PRIMARY KEY(`packageName`).
        // This is why insert with REPLACE overwrites the existing row for the same package.
        _columnsDalrera_core_sfr_application.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1));
        _columnsDalrera_core_sfr_application.put("appName", new TableInfo.Column("appName", "TEXT", false, 0));
        _columnsDalrera_core_sfr_application.put("display_order", new TableInfo.Column("display_order", "INTEGER", true, 0));
        _columnsDalrera_core_sfr_application.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsDalrera_core_sfr_application.put("appIconUrl", new TableInfo.Column("appIconUrl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDalrera_core_sfr_application = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDalrera_core_sfr_application = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDalrera_core_sfr_application = new TableInfo("dalrera_core_sfr_application", _columnsDalrera_core_sfr_application, _foreignKeysDalrera_core_sfr_application, _indicesDalrera_core_sfr_application);
        final TableInfo _existingDalrera_core_sfr_application = TableInfo.read(_db, "dalrera_core_sfr_application");
        if (! _infoDalrera_core_sfr_application.equals(_existingDalrera_core_sfr_application)) {
          // The message names the entity class and prints both the expected and the found table
          // descriptions, which shows which column differs.
          throw new IllegalStateException("Migration didn't properly handle dalrera_core_sfr_application(com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData).\n"
                  + " Expected:\n" + _infoDalrera_core_sfr_application + "\n"
                  + " Found:\n" + _existingDalrera_core_sfr_application);
        }
        final HashMap<String, TableInfo.Column> _columnsDalrera_core_sfr_splash_settings = new HashMap<String, TableInfo.Column>(6);
        // splash_version is the key yet may be null, matching its declaration without NOT NULL.
        _columnsDalrera_core_sfr_splash_settings.put("splash_version", new TableInfo.Column("splash_version", "INTEGER", false, 1));
        _columnsDalrera_core_sfr_splash_settings.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsDalrera_core_sfr_splash_settings.put("size", new TableInfo.Column("size", "TEXT", false, 0));
        _columnsDalrera_core_sfr_splash_settings.put("orientation", new TableInfo.Column("orientation", "TEXT", false, 0));
        _columnsDalrera_core_sfr_splash_settings.put("images", new TableInfo.Column("images", "TEXT", false, 0));
        _columnsDalrera_core_sfr_splash_settings.put("splash_run", new TableInfo.Column("splash_run", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDalrera_core_sfr_splash_settings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDalrera_core_sfr_splash_settings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDalrera_core_sfr_splash_settings = new TableInfo("dalrera_core_sfr_splash_settings", _columnsDalrera_core_sfr_splash_settings, _foreignKeysDalrera_core_sfr_splash_settings, _indicesDalrera_core_sfr_splash_settings);
        final TableInfo _existingDalrera_core_sfr_splash_settings = TableInfo.read(_db, "dalrera_core_sfr_splash_settings");
        if (! _infoDalrera_core_sfr_splash_settings.equals(_existingDalrera_core_sfr_splash_settings)) {
          throw new IllegalStateException("Migration didn't properly handle dalrera_core_sfr_splash_settings(com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData).\n"
                  + " Expected:\n" + _infoDalrera_core_sfr_splash_settings + "\n"
                  + " Found:\n" + _existingDalrera_core_sfr_splash_settings);
        }
        final HashMap<String, TableInfo.Column> _columnsDalrera_core_sfr_splash_pictures = new HashMap<String, TableInfo.Column>(5);
        // Positions 1 to 4 describe the composite key (version, image_index, language,
        // orientation) in its declared order. Reordering the columns here or in the CREATE
        // statement fails the comparison.
        _columnsDalrera_core_sfr_splash_pictures.put("version", new TableInfo.Column("version", "INTEGER", true, 1));
        _columnsDalrera_core_sfr_splash_pictures.put("image_index", new TableInfo.Column("image_index", "INTEGER", true, 2));
        _columnsDalrera_core_sfr_splash_pictures.put("language", new TableInfo.Column("language", "TEXT", true, 3));
        _columnsDalrera_core_sfr_splash_pictures.put("orientation", new TableInfo.Column("orientation", "TEXT", true, 4));
        _columnsDalrera_core_sfr_splash_pictures.put("image", new TableInfo.Column("image", "BLOB", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDalrera_core_sfr_splash_pictures = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDalrera_core_sfr_splash_pictures = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDalrera_core_sfr_splash_pictures = new TableInfo("dalrera_core_sfr_splash_pictures", _columnsDalrera_core_sfr_splash_pictures, _foreignKeysDalrera_core_sfr_splash_pictures, _indicesDalrera_core_sfr_splash_pictures);
        final TableInfo _existingDalrera_core_sfr_splash_pictures = TableInfo.read(_db, "dalrera_core_sfr_splash_pictures");
        if (! _infoDalrera_core_sfr_splash_pictures.equals(_existingDalrera_core_sfr_splash_pictures)) {
          throw new IllegalStateException("Migration didn't properly handle dalrera_core_sfr_splash_pictures(com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture).\n"
                  + " Expected:\n" + _infoDalrera_core_sfr_splash_pictures + "\n"
                  + " Found:\n" + _existingDalrera_core_sfr_splash_pictures);
        }
        final HashMap<String, TableInfo.Column> _columnsDalrera_core_sfr_tutorial = new HashMap<String, TableInfo.Column>(9);
        _columnsDalrera_core_sfr_tutorial.put("tutorial_id", new TableInfo.Column("tutorial_id", "INTEGER", true, 1));
        _columnsDalrera_core_sfr_tutorial.put("display_order", new TableInfo.Column("display_order", "INTEGER", false, 0));
        _columnsDalrera_core_sfr_tutorial.put("image_name", new TableInfo.Column("image_name", "TEXT", false, 0));
        _columnsDalrera_core_sfr_tutorial.put("image", new TableInfo.Column("image", "BLOB", false, 0));
        _columnsDalrera_core_sfr_tutorial.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0));
        _columnsDalrera_core_sfr_tutorial.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsDalrera_core_sfr_tutorial.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsDalrera_core_sfr_tutorial.put("application_version", new TableInfo.Column("application_version", "TEXT", false, 0));
        _columnsDalrera_core_sfr_tutorial.put("size", new TableInfo.Column("size", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDalrera_core_sfr_tutorial = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDalrera_core_sfr_tutorial = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDalrera_core_sfr_tutorial = new TableInfo("dalrera_core_sfr_tutorial", _columnsDalrera_core_sfr_tutorial, _foreignKeysDalrera_core_sfr_tutorial, _indicesDalrera_core_sfr_tutorial);
        final TableInfo _existingDalrera_core_sfr_tutorial = TableInfo.read(_db, "dalrera_core_sfr_tutorial");
        if (! _infoDalrera_core_sfr_tutorial.equals(_existingDalrera_core_sfr_tutorial)) {
          throw new IllegalStateException("Migration didn't properly handle dalrera_core_sfr_tutorial(com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData).\n"
                  + " Expected:\n" + _infoDalrera_core_sfr_tutorial + "\n"
                  + " Found:\n" + _existingDalrera_core_sfr_tutorial);
        }
        final HashMap<String, TableInfo.Column> _columnsDalrera_core_sfr_more_info = new HashMap<String, TableInfo.Column>(6);
        // device and then type form the composite key, as in PRIMARY KEY(`device`, `type`).
        _columnsDalrera_core_sfr_more_info.put("device", new TableInfo.Column("device", "TEXT", true, 1));
        _columnsDalrera_core_sfr_more_info.put("type", new TableInfo.Column("type", "TEXT", true, 2));
        _columnsDalrera_core_sfr_more_info.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsDalrera_core_sfr_more_info.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsDalrera_core_sfr_more_info.put("languageDefault", new TableInfo.Column("languageDefault", "TEXT", false, 0));
        _columnsDalrera_core_sfr_more_info.put("file", new TableInfo.Column("file", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDalrera_core_sfr_more_info = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDalrera_core_sfr_more_info = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDalrera_core_sfr_more_info = new TableInfo("dalrera_core_sfr_more_info", _columnsDalrera_core_sfr_more_info, _foreignKeysDalrera_core_sfr_more_info, _indicesDalrera_core_sfr_more_info);
        final TableInfo _existingDalrera_core_sfr_more_info = TableInfo.read(_db, "dalrera_core_sfr_more_info");
        if (! _infoDalrera_core_sfr_more_info.equals(_existingDalrera_core_sfr_more_info)) {
          throw new IllegalStateException("Migration didn't properly handle dalrera_core_sfr_more_info(com.dalrera.android.services.core.sfr.database.MoreInfoDataEntity).\n"
                  + " Expected:\n" + _infoDalrera_core_sfr_more_info + "\n"
                  + " Found:\n" + _existingDalrera_core_sfr_more_info);
        }
      }
    }, "0923ebb8bef4abea1c2946badad834ea", "130b05636aad6d61321a7a6df6ec442c");
    // The helper is configured with the database name from the configuration and the callback
    // above. As a result, the create, open and migration steps all pass through the
    // RoomOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation can be swapped
    // without changing this method.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers, such as the one in ApplicationDaoImpl.findAll, refer to tables by these names.
    return new InvalidationTracker(this, "dalrera_core_sfr_application","dalrera_core_sfr_splash_settings","dalrera_core_sfr_splash_pictures","dalrera_core_sfr_tutorial","dalrera_core_sfr_more_info");
  }

  @Override
  public void clearAllTables() {
    // Throws if this is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five tables are emptied in one transaction, so either every delete takes effect or
      // none does. room_master_table is left intact.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `dalrera_core_sfr_application`");
      _db.execSQL("DELETE FROM `dalrera_core_sfr_splash_settings`");
      _db.execSQL("DELETE FROM `dalrera_core_sfr_splash_pictures`");
      _db.execSQL("DELETE FROM `dalrera_core_sfr_tutorial`");
      _db.execSQL("DELETE FROM `dalrera_core_sfr_more_info`");
      // The transaction is marked successful only after all five deletes complete, and
      // endTransaction in finally then commits or rolls back accordingly.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps run in finally even if a delete failed. A full WAL checkpoint writes pending
      // changes into the main file. SQLite refuses VACUUM inside a transaction, so it runs only
      // when no outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ApplicationDao getApplicationDao() {
    // Double-checked locking: the unlocked read returns a cached DAO quickly, and the second check
    // under the lock stops two threads that both saw null from each building an instance. The
    // other three getters follow the same pattern on the same lock.
    if (_applicationDao != null) {
      return _applicationDao;
    } else {
      synchronized(this) {
        if(_applicationDao == null) {
          // The DAO receives this database, so it shares its transactions and invalidation
          // tracker.
          _applicationDao = new ApplicationDaoImpl(this);
        }
        return _applicationDao;
      }
    }
  }

  @Override
  public SplashDao getSplashSettingsDao() {
    if (_splashSettingsDao != null) {
      return _splashSettingsDao;
    } else {
      synchronized(this) {
        if(_splashSettingsDao == null) {
          _splashSettingsDao = new SplashDaoImpl(this);
        }
        return _splashSettingsDao;
      }
    }
  }

  @Override
  public TutorialDao getTutorialDao() {
    if (_tutorialDao != null) {
      return _tutorialDao;
    } else {
      synchronized(this) {
        if(_tutorialDao == null) {
          _tutorialDao = new TutorialDaoImpl(this);
        }
        return _tutorialDao;
      }
    }
  }

  @Override
  public MoreInfoDao getMoreInfoDao() {
    if (_moreInfoDao != null) {
      return _moreInfoDao;
    } else {
      synchronized(this) {
        if(_moreInfoDao == null) {
          _moreInfoDao = new MoreInfoDaoImpl(this);
        }
        return _moreInfoDao;
      }
    }
  }
}
