/*
 * Builds the SQLite layer behind TvDatabase. It creates the eight tables, checks after a migration
 * that each table still has the columns the entities expect, and connects Room's invalidation
 * tracker and registered callbacks to the opened database. createOpenHelper wraps these steps in a
 * RoomOpenHelper delegate that runs on create, open and upgrade, then hands the resulting helper
 * back to Room. clearAllTables empties every table in one transaction and then compacts the file.
 * tvDao hands out a single DAO that is created lazily and shared across threads.
 */
package com.dalrera.android.tv.v2.persistence.tv;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dalrera.android.tv.v2.persistence.tv.dao.TvDao;
import com.dalrera.android.tv.v2.persistence.tv.dao.TvDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Every table listed in createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables must stay in step; adding a table to one list but
 * not the others leaves it uncreated, unchecked, unobserved or uncleared.
 */
public class TvDatabase_Impl extends TvDatabase {
  /**
   * volatile so that a thread which sees a non-null value in the unsynchronized check of tvDao
   * also sees a fully constructed DAO.
   */
  private volatile TvDao tvDaoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 14, which RoomOpenHelper compares with the on-disk
    // version to decide whether to create the tables, migrate them or only open the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the expectations built in
        // validateMigration exactly, or a database created by this code would fail its own check
        // after the next migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `active_account` (`login` TEXT NOT NULL, `account_type` TEXT, `access_by` INTEGER NOT NULL, `crm_id` TEXT, `msisdn` TEXT, `asc_id` TEXT, `ott_id` TEXT, `procable_id` TEXT, `display_name` TEXT, `rmcsport_client_type` INTEGER NOT NULL, `is_restart_available` INTEGER, `is_npvr_available` INTEGER, `client_status` INTEGER NOT NULL, `lastupdate` INTEGER, PRIMARY KEY(`login`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`id` TEXT NOT NULL, `epg_id` TEXT NOT NULL, `service_id` TEXT, `number` INTEGER, `title` TEXT, `description` TEXT, `categories` TEXT, `image_url` TEXT, `black_image_url` TEXT, `replay_catalog_id` TEXT, `access` INTEGER, `stream_available` INTEGER, `streams` TEXT, `npvr` INTEGER, `npvr_id` TEXT, `uhd` INTEGER, `session_controlled` INTEGER, `restriction_chromecast` INTEGER, `restriction_airplay` INTEGER, `restriction_hdmi` INTEGER, `restriction_lan` INTEGER, `restriction_min_resolution` INTEGER, PRIMARY KEY(`id`))");
        // Composite keys are declared in this order; validateMigration records login as key
        // position 1 and channel_id as position 2, and reversing them would count as a schema
        // mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel_history` (`login` TEXT NOT NULL, `channel_id` TEXT NOT NULL, `last_play` INTEGER, PRIMARY KEY(`login`, `channel_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_channel` (`login` TEXT NOT NULL, `channel_id` TEXT NOT NULL, PRIMARY KEY(`login`, `channel_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `store` (`id` TEXT NOT NULL, `type` TEXT, `name` TEXT, `legal_terms` TEXT, `imagesList` TEXT, `channel_id` TEXT, `access` INTEGER, `restriction_chromecast` INTEGER, `restriction_airplay` INTEGER, `restriction_hdmi` INTEGER, `restriction_lan` INTEGER, `restriction_min_resolution` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_update` (`feature` TEXT NOT NULL, `version` TEXT, `lastupdate` INTEGER, PRIMARY KEY(`feature`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tv_preference` (`name` TEXT NOT NULL, `value` TEXT, `lastupdate` INTEGER, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_rights` (`login` TEXT NOT NULL, `rmcsport` TEXT, `rmcsport_status` TEXT, `startover` INTEGER, `npvr` INTEGER, `geo_location` TEXT, `status` TEXT, `last_update_ms` INTEGER NOT NULL, PRIMARY KEY(`login`))");
        // Room keeps its schema hash in this table, which is never part of the entity list and is
        // never dropped by dropAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps the table at a single row, so recreating the
        // schema overwrites the stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"59d0515bb8c3e3ec3aeb0f1843f20c30\")");
      }

      // Removes only the entity tables. RoomOpenHelper uses this when the stored schema is
      // discarded and then rebuilt through createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `active_account`");
        _db.execSQL("DROP TABLE IF EXISTS `channel`");
        _db.execSQL("DROP TABLE IF EXISTS `channel_history`");
        _db.execSQL("DROP TABLE IF EXISTS `favorite_channel`");
        _db.execSQL("DROP TABLE IF EXISTS `store`");
        _db.execSQL("DROP TABLE IF EXISTS `last_update`");
        _db.execSQL("DROP TABLE IF EXISTS `tv_preference`");
        _db.execSQL("DROP TABLE IF EXISTS `user_rights`");
      }

      // Runs once, after a new database file has had its tables created, and passes the event to
      // each callback registered on the database builder.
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
        // The database has to be stored and the tracker initialised before the callbacks run, so
        // that a callback which queries or writes through Room already works with change tracking
        // in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called after migrations have run. For each table it builds the expected TableInfo and
      // compares it with what SQLite reports, and it stops at the first mismatch. TableInfo
      // equality covers columns, foreign keys and indices. A table that is absent reads back with
      // no columns, so it also fails the check.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count, which is 14 here; it only sizes the map, and
        // the comparison counts whatever columns are actually put into it.
        final HashMap<String, TableInfo.Column> _columnsActiveAccount = new HashMap<String, TableInfo.Column>(14);
        // The arguments are the column name, the SQL type, whether the column is NOT NULL, and its
        // position in the primary key, where 0 means it is not a key column.
        _columnsActiveAccount.put("login", new TableInfo.Column("login", "TEXT", true, 1));
        _columnsActiveAccount.put("account_type", new TableInfo.Column("account_type", "TEXT", false, 0));
        _columnsActiveAccount.put("access_by", new TableInfo.Column("access_by", "INTEGER", true, 0));
        _columnsActiveAccount.put("crm_id", new TableInfo.Column("crm_id", "TEXT", false, 0));
        _columnsActiveAccount.put("msisdn", new TableInfo.Column("msisdn", "TEXT", false, 0));
        _columnsActiveAccount.put("asc_id", new TableInfo.Column("asc_id", "TEXT", false, 0));
        _columnsActiveAccount.put("ott_id", new TableInfo.Column("ott_id", "TEXT", false, 0));
        _columnsActiveAccount.put("procable_id", new TableInfo.Column("procable_id", "TEXT", false, 0));
        _columnsActiveAccount.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
        _columnsActiveAccount.put("rmcsport_client_type", new TableInfo.Column("rmcsport_client_type", "INTEGER", true, 0));
        _columnsActiveAccount.put("is_restart_available", new TableInfo.Column("is_restart_available", "INTEGER", false, 0));
        _columnsActiveAccount.put("is_npvr_available", new TableInfo.Column("is_npvr_available", "INTEGER", false, 0));
        _columnsActiveAccount.put("client_status", new TableInfo.Column("client_status", "INTEGER", true, 0));
        _columnsActiveAccount.put("lastupdate", new TableInfo.Column("lastupdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActiveAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActiveAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActiveAccount = new TableInfo("active_account", _columnsActiveAccount, _foreignKeysActiveAccount, _indicesActiveAccount);
        // Reads the live table definition from the migrated database so that it can be compared
        // field by field with the expected one.
        final TableInfo _existingActiveAccount = TableInfo.read(_db, "active_account");
        if (! _infoActiveAccount.equals(_existingActiveAccount)) {
          // The exception message prints both definitions so that the column that differs can be
          // found; throwing here aborts the open rather than letting DAO queries run against a
          // wrong schema.
          throw new IllegalStateException("Migration didn't properly handle active_account(com.dalrera.android.tv.v2.persistence.tv.entity.ActiveAccountEntity).\n"
                  + " Expected:\n" + _infoActiveAccount + "\n"
                  + " Found:\n" + _existingActiveAccount);
        }
        final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(22);
        _columnsChannel.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsChannel.put("epg_id", new TableInfo.Column("epg_id", "TEXT", true, 0));
        _columnsChannel.put("service_id", new TableInfo.Column("service_id", "TEXT", false, 0));
        _columnsChannel.put("number", new TableInfo.Column("number", "INTEGER", false, 0));
        _columnsChannel.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsChannel.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsChannel.put("categories", new TableInfo.Column("categories", "TEXT", false, 0));
        _columnsChannel.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        _columnsChannel.put("black_image_url", new TableInfo.Column("black_image_url", "TEXT", false, 0));
        _columnsChannel.put("replay_catalog_id", new TableInfo.Column("replay_catalog_id", "TEXT", false, 0));
        _columnsChannel.put("access", new TableInfo.Column("access", "INTEGER", false, 0));
        _columnsChannel.put("stream_available", new TableInfo.Column("stream_available", "INTEGER", false, 0));
        _columnsChannel.put("streams", new TableInfo.Column("streams", "TEXT", false, 0));
        _columnsChannel.put("npvr", new TableInfo.Column("npvr", "INTEGER", false, 0));
        _columnsChannel.put("npvr_id", new TableInfo.Column("npvr_id", "TEXT", false, 0));
        _columnsChannel.put("uhd", new TableInfo.Column("uhd", "INTEGER", false, 0));
        _columnsChannel.put("session_controlled", new TableInfo.Column("session_controlled", "INTEGER", false, 0));
        _columnsChannel.put("restriction_chromecast", new TableInfo.Column("restriction_chromecast", "INTEGER", false, 0));
        _columnsChannel.put("restriction_airplay", new TableInfo.Column("restriction_airplay", "INTEGER", false, 0));
        _columnsChannel.put("restriction_hdmi", new TableInfo.Column("restriction_hdmi", "INTEGER", false, 0));
        _columnsChannel.put("restriction_lan", new TableInfo.Column("restriction_lan", "INTEGER", false, 0));
        _columnsChannel.put("restriction_min_resolution", new TableInfo.Column("restriction_min_resolution", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
        final TableInfo _existingChannel = TableInfo.read(_db, "channel");
        if (! _infoChannel.equals(_existingChannel)) {
          throw new IllegalStateException("Migration didn't properly handle channel(com.dalrera.android.tv.v2.persistence.tv.entity.ChannelEntity).\n"
                  + " Expected:\n" + _infoChannel + "\n"
                  + " Found:\n" + _existingChannel);
        }
        // Both login and channel_id are NOT NULL key columns numbered 1 and 2; a migration that
        // rebuilt this table with only login as the key would fail the comparison.
        final HashMap<String, TableInfo.Column> _columnsChannelHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsChannelHistory.put("login", new TableInfo.Column("login", "TEXT", true, 1));
        _columnsChannelHistory.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 2));
        _columnsChannelHistory.put("last_play", new TableInfo.Column("last_play", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannelHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannelHistory = new TableInfo("channel_history", _columnsChannelHistory, _foreignKeysChannelHistory, _indicesChannelHistory);
        final TableInfo _existingChannelHistory = TableInfo.read(_db, "channel_history");
        if (! _infoChannelHistory.equals(_existingChannelHistory)) {
          throw new IllegalStateException("Migration didn't properly handle channel_history(com.dalrera.android.tv.v2.persistence.tv.entity.ChannelHistoryEntity).\n"
                  + " Expected:\n" + _infoChannelHistory + "\n"
                  + " Found:\n" + _existingChannelHistory);
        }
        // This table has only its two key columns, so its rows work as pairs of login and channel
        // id with no other data.
        final HashMap<String, TableInfo.Column> _columnsFavoriteChannel = new HashMap<String, TableInfo.Column>(2);
        _columnsFavoriteChannel.put("login", new TableInfo.Column("login", "TEXT", true, 1));
        _columnsFavoriteChannel.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteChannel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteChannel = new TableInfo("favorite_channel", _columnsFavoriteChannel, _foreignKeysFavoriteChannel, _indicesFavoriteChannel);
        final TableInfo _existingFavoriteChannel = TableInfo.read(_db, "favorite_channel");
        if (! _infoFavoriteChannel.equals(_existingFavoriteChannel)) {
          throw new IllegalStateException("Migration didn't properly handle favorite_channel(com.dalrera.android.tv.v2.persistence.tv.entity.FavoriteChannelEntity).\n"
                  + " Expected:\n" + _infoFavoriteChannel + "\n"
                  + " Found:\n" + _existingFavoriteChannel);
        }
        final HashMap<String, TableInfo.Column> _columnsStore = new HashMap<String, TableInfo.Column>(12);
        _columnsStore.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsStore.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsStore.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsStore.put("legal_terms", new TableInfo.Column("legal_terms", "TEXT", false, 0));
        _columnsStore.put("imagesList", new TableInfo.Column("imagesList", "TEXT", false, 0));
        _columnsStore.put("channel_id", new TableInfo.Column("channel_id", "TEXT", false, 0));
        _columnsStore.put("access", new TableInfo.Column("access", "INTEGER", false, 0));
        _columnsStore.put("restriction_chromecast", new TableInfo.Column("restriction_chromecast", "INTEGER", false, 0));
        _columnsStore.put("restriction_airplay", new TableInfo.Column("restriction_airplay", "INTEGER", false, 0));
        _columnsStore.put("restriction_hdmi", new TableInfo.Column("restriction_hdmi", "INTEGER", false, 0));
        _columnsStore.put("restriction_lan", new TableInfo.Column("restriction_lan", "INTEGER", false, 0));
        _columnsStore.put("restriction_min_resolution", new TableInfo.Column("restriction_min_resolution", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStore = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStore = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStore = new TableInfo("store", _columnsStore, _foreignKeysStore, _indicesStore);
        final TableInfo _existingStore = TableInfo.read(_db, "store");
        if (! _infoStore.equals(_existingStore)) {
          throw new IllegalStateException("Migration didn't properly handle store(com.dalrera.android.tv.v2.persistence.tv.entity.StoreEntity).\n"
                  + " Expected:\n" + _infoStore + "\n"
                  + " Found:\n" + _existingStore);
        }
        final HashMap<String, TableInfo.Column> _columnsLastUpdate = new HashMap<String, TableInfo.Column>(3);
        _columnsLastUpdate.put("feature", new TableInfo.Column("feature", "TEXT", true, 1));
        _columnsLastUpdate.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsLastUpdate.put("lastupdate", new TableInfo.Column("lastupdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastUpdate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastUpdate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastUpdate = new TableInfo("last_update", _columnsLastUpdate, _foreignKeysLastUpdate, _indicesLastUpdate);
        final TableInfo _existingLastUpdate = TableInfo.read(_db, "last_update");
        if (! _infoLastUpdate.equals(_existingLastUpdate)) {
          throw new IllegalStateException("Migration didn't properly handle last_update(com.dalrera.android.tv.v2.persistence.tv.entity.LastUpdateEntity).\n"
                  + " Expected:\n" + _infoLastUpdate + "\n"
                  + " Found:\n" + _existingLastUpdate);
        }
        final HashMap<String, TableInfo.Column> _columnsTvPreference = new HashMap<String, TableInfo.Column>(3);
        _columnsTvPreference.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        _columnsTvPreference.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsTvPreference.put("lastupdate", new TableInfo.Column("lastupdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTvPreference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTvPreference = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTvPreference = new TableInfo("tv_preference", _columnsTvPreference, _foreignKeysTvPreference, _indicesTvPreference);
        final TableInfo _existingTvPreference = TableInfo.read(_db, "tv_preference");
        if (! _infoTvPreference.equals(_existingTvPreference)) {
          throw new IllegalStateException("Migration didn't properly handle tv_preference(com.dalrera.android.tv.v2.persistence.tv.entity.PreferenceEntity).\n"
                  + " Expected:\n" + _infoTvPreference + "\n"
                  + " Found:\n" + _existingTvPreference);
        }
        // last_update_ms is the only NOT NULL non-key column in this table, so a migration must
        // give it a non-null default for any existing rows.
        final HashMap<String, TableInfo.Column> _columnsUserRights = new HashMap<String, TableInfo.Column>(8);
        _columnsUserRights.put("login", new TableInfo.Column("login", "TEXT", true, 1));
        _columnsUserRights.put("rmcsport", new TableInfo.Column("rmcsport", "TEXT", false, 0));
        _columnsUserRights.put("rmcsport_status", new TableInfo.Column("rmcsport_status", "TEXT", false, 0));
        _columnsUserRights.put("startover", new TableInfo.Column("startover", "INTEGER", false, 0));
        _columnsUserRights.put("npvr", new TableInfo.Column("npvr", "INTEGER", false, 0));
        _columnsUserRights.put("geo_location", new TableInfo.Column("geo_location", "TEXT", false, 0));
        _columnsUserRights.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsUserRights.put("last_update_ms", new TableInfo.Column("last_update_ms", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserRights = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserRights = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserRights = new TableInfo("user_rights", _columnsUserRights, _foreignKeysUserRights, _indicesUserRights);
        final TableInfo _existingUserRights = TableInfo.read(_db, "user_rights");
        if (! _infoUserRights.equals(_existingUserRights)) {
          throw new IllegalStateException("Migration didn't properly handle user_rights(com.dalrera.android.tv.v2.persistence.tv.entity.UserRightsEntity).\n"
                  + " Expected:\n" + _infoUserRights + "\n"
                  + " Found:\n" + _existingUserRights);
        }
      }
    }, "59d0515bb8c3e3ec3aeb0f1843f20c30", "7ba17e95d9d0b2b34dcd4b8d14eb9e16");
    // The first hash equals the value that createAllTables writes into room_master_table; on open,
    // RoomOpenHelper compares the stored hash with it, and the second string is the alternative
    // hash it also accepts.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the actual SQLite helper implementation
    // is chosen there; this code only supplies the file name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These table names are the ones whose changes observers can watch; a table missing here would
    // change without notifying anyone.
    return new InvalidationTracker(this, "active_account","channel","channel_history","favorite_channel","store","last_update","tv_preference","user_rights");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the deletes, checkpoint and VACUUM below
    // block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes share one transaction, so either every table is emptied or, if a
      // statement throws, none of them are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `active_account`");
      _db.execSQL("DELETE FROM `channel`");
      _db.execSQL("DELETE FROM `channel_history`");
      _db.execSQL("DELETE FROM `favorite_channel`");
      _db.execSQL("DELETE FROM `store`");
      _db.execSQL("DELETE FROM `last_update`");
      _db.execSQL("DELETE FROM `tv_preference`");
      _db.execSQL("DELETE FROM `user_rights`");
      // Without this mark, endTransaction in the finally block rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction even after a failure; the checkpoint and VACUUM below then run
      // whether or not the deletes were kept.
      super.endTransaction();
      // A FULL checkpoint copies pending write-ahead-log pages into the main file, so the deletes
      // are reflected on disk before it is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to run VACUUM inside a transaction, so the compaction is skipped when the
      // caller still holds an outer transaction on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TvDao tvDao() {
    // Fast path without locking once the DAO exists; only the first callers, or callers racing
    // with the first, enter the synchronized block.
    if (tvDaoInstance != null) {
      return tvDaoInstance;
    } else {
      synchronized(this) {
        // Checked again under the lock, so that two threads which both saw null in the fast path
        // still create only one TvDaoImpl.
        if(tvDaoInstance == null) {
          tvDaoInstance = new TvDaoImpl(this);
        }
        return tvDaoInstance;
      }
    }
  }
}
