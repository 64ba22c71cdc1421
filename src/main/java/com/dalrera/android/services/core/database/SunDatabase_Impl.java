/*
 * Backs SunDatabase with a SQLite schema of ten tables. It creates, drops, validates and empties
 * those tables, and it builds one DAO object per DAO type on first request. createOpenHelper plugs
 * a RoomOpenHelper delegate into the configured SQLite helper factory. On first open the delegate
 * creates the tables and writes room_master_table. On every open it stores the connection and
 * starts the invalidation tracker. After a migration it checks each table against the expected
 * layout. The same table list appears in clearAllTables, createInvalidationTracker,
 * createAllTables, dropAllTables and validateMigration, so any table change must be made in all
 * five places. The four DAO getters use this instance's monitor for their one-time construction.
 */
package com.dalrera.android.services.core.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class SunDatabase_Impl extends SunDatabase {
  /**
   * Volatile so the unsynchronized first read in a getter sees a DAO fully built by another
   * thread.
   */
  private volatile InitAppDao initAppDao;

  /**
   * Like initAppDao, each DAO field stays null until its getter first runs, and then holds that
   * single instance for the life of this database object.
   */
  private volatile IdentityDao identityDao;

  private volatile SessionTagDao sessionTagDao;

  private volatile RequestDao requestDao;

  /**
   * Deletes every row of the ten tables in one transaction, then compacts the database file.
   */
  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread, because the deletes and the VACUUM below block on
    // disk work.
    super.assertNotMainThread();
    // Takes the writable connection before the transaction starts. The statements below run
    // directly on this connection, while the transaction itself is controlled through the database
    // object.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction makes the ten deletes all-or-nothing. If one delete throws,
      // setTransactionSuccessful is never reached, and endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `init_app_response`");
      _db.execSQL("DELETE FROM `init_app_status`");
      _db.execSQL("DELETE FROM `ConfigurationEntry`");
      _db.execSQL("DELETE FROM `identity`");
      _db.execSQL("DELETE FROM `GAdId`");
      _db.execSQL("DELETE FROM `Session`");
      _db.execSQL("DELETE FROM `Tag`");
      _db.execSQL("DELETE FROM `RequestConfiguration`");
      _db.execSQL("DELETE FROM `WsResult`");
      _db.execSQL("DELETE FROM `DbPushConfiguration`");
      // Success is marked only after the last delete has run, so a partial clear is never
      // committed.
      super.setTransactionSuccessful();
    } finally {
      // This runs in the finally block, so the transaction is closed even when a delete throws.
      // The checkpoint and VACUUM after it then run on the rolled-back data before the exception
      // propagates.
      super.endTransaction();
      // Forces a full WAL checkpoint so that the deletions are written from the write-ahead log
      // into the main file before VACUUM. The returned cursor is closed at once, because only the
      // side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so VACUUM is skipped while an outer
      // transaction on this connection is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the tables whose changes are reported to observers. A table left out of this list
    // would not notify observers when it changes.
    return new InvalidationTracker(this, "init_app_response","init_app_status","ConfigurationEntry","identity","GAdId","Session","Tag","RequestConfiguration","WsResult","DbPushConfiguration");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 7 is the schema version this code expects. The SQLite open helper compares it with the
    // version stored in the file to choose between creating the tables, upgrading, or a plain
    // open.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // CREATE TABLE IF NOT EXISTS lets this run against a file that already holds some of the
        // tables without failing. Only id is NOT NULL; the other columns accept null, which
        // matches the false not-null flags checked in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `init_app_response` (`id` INTEGER NOT NULL, `server_timestamp` INTEGER, `device_timestamp` INTEGER, `nps` INTEGER, `redirectToStore` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `init_app_status` (`id` INTEGER NOT NULL, `app_action` INTEGER NOT NULL, `message` TEXT, `url` TEXT, `count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // ConfigurationEntry has a composite key, so the same key may appear under different
        // names. For example, (name A, key k) and (name B, key k) are two separate rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigurationEntry` (`name` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`, `key`))");
        // The identity key spans category, type and userId in that order. validateMigration checks
        // this order through the primary-key positions 1, 2 and 3.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `identity` (`category` INTEGER NOT NULL, `type` INTEGER NOT NULL, `userId` TEXT NOT NULL, `isNetworkAuthenticated` INTEGER NOT NULL, `userProfile` TEXT, PRIMARY KEY(`category`, `type`, `userId`))");
        // AUTOINCREMENT makes SQLite assign ids above any id ever used, so ids are not reused even
        // after clearAllTables deletes every row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GAdId` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `googleAdIdEnabled` INTEGER NOT NULL, `googleAdIdAuthorized` INTEGER NOT NULL, `googleAdId` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_ts` INTEGER, `session_type` TEXT, `session_trigger` TEXT, `session_duration` INTEGER, `session_application` TEXT, `session_os` TEXT, `session_device` TEXT, `session_network` TEXT)");
        // Nothing in the schema ties tag_session_id to the Session table, so deleting a Session
        // row does not delete Tag rows that carry that id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Tag` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag_session_id` INTEGER NOT NULL, `tag_ts` TEXT, `tag_type` TEXT, `tag_key` TEXT, `tag_value` TEXT, `tag_info` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RequestConfiguration` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `updatePushConfiguration` INTEGER NOT NULL, `updateIdentities` INTEGER NOT NULL)");
        // The (service, success) key keeps at most two rows per service. Under RequestDao's
        // REPLACE strategy, inserting a result with the same pair overwrites the earlier row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WsResult` (`service` INTEGER NOT NULL, `success` INTEGER NOT NULL, `errorType` INTEGER, `server_ts` TEXT, `local_ts` INTEGER NOT NULL, `error_code` INTEGER, `error_message` TEXT, PRIMARY KEY(`service`, `success`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbPushConfiguration` (`push_configuration_connector` TEXT NOT NULL, `push_configuration_token` TEXT, `push_configuration_enabled` INTEGER NOT NULL, `push_configuration_system_enabled` INTEGER NOT NULL, `push_id` TEXT, PRIMARY KEY(`push_configuration_connector`))");
        // room_master_table holds a single row with the schema identity hash. The open helper
        // reads this row back to detect a file built for a different schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row under the fixed id, even if this runs again. The
        // hash string must equal the first hash passed to RoomOpenHelper at the end of
        // createOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b1fbd44cec8d775e48ede86bc53cfa07\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here. When createAllTables rebuilds the tables, it
        // rewrites that row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `init_app_response`");
        _db.execSQL("DROP TABLE IF EXISTS `init_app_status`");
        _db.execSQL("DROP TABLE IF EXISTS `ConfigurationEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `identity`");
        _db.execSQL("DROP TABLE IF EXISTS `GAdId`");
        _db.execSQL("DROP TABLE IF EXISTS `Session`");
        _db.execSQL("DROP TABLE IF EXISTS `Tag`");
        _db.execSQL("DROP TABLE IF EXISTS `RequestConfiguration`");
        _db.execSQL("DROP TABLE IF EXISTS `WsResult`");
        _db.execSQL("DROP TABLE IF EXISTS `DbPushConfiguration`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null, so it is checked before the loop. Callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection in mDatabase and starts the invalidation tracker before any
        // onOpen callback runs, so a callback already finds both set up.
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
        // Runs after migrations. For each table in turn, it builds the expected column map, reads
        // the real layout with TableInfo.read, and compares the two. On the first mismatch it
        // throws IllegalStateException naming the table and entity class, so the tables after that
        // one go unchecked.
        final HashMap<String, TableInfo.Column> _columnsInitAppResponse = new HashMap<String, TableInfo.Column>(5);
        // TableInfo.Column takes the column name, declared type, not-null flag and primary-key
        // position. Position 0 means the column is not part of the key, so id is the only key
        // column here.
        _columnsInitAppResponse.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsInitAppResponse.put("server_timestamp", new TableInfo.Column("server_timestamp", "INTEGER", false, 0));
        _columnsInitAppResponse.put("device_timestamp", new TableInfo.Column("device_timestamp", "INTEGER", false, 0));
        _columnsInitAppResponse.put("nps", new TableInfo.Column("nps", "INTEGER", false, 0));
        _columnsInitAppResponse.put("redirectToStore", new TableInfo.Column("redirectToStore", "INTEGER", false, 0));
        // Empty foreign-key and index sets state that the expected table has no foreign keys and
        // no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysInitAppResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInitAppResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInitAppResponse = new TableInfo("init_app_response", _columnsInitAppResponse, _foreignKeysInitAppResponse, _indicesInitAppResponse);
        // Reads the layout actually present in the file, so a migration that dropped a column,
        // changed a type or changed a null rule shows up in the comparison below.
        final TableInfo _existingInitAppResponse = TableInfo.read(_db, "init_app_response");
        if (! _infoInitAppResponse.equals(_existingInitAppResponse)) {
          // The message includes both layouts, so the differing column can be read directly from
          // the exception text.
          throw new IllegalStateException("Migration didn't properly handle init_app_response(com.dalrera.android.services.core.internal.data.WsInitApp.Response).\n"
                  + " Expected:\n" + _infoInitAppResponse + "\n"
                  + " Found:\n" + _existingInitAppResponse);
        }
        final HashMap<String, TableInfo.Column> _columnsInitAppStatus = new HashMap<String, TableInfo.Column>(5);
        _columnsInitAppStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsInitAppStatus.put("app_action", new TableInfo.Column("app_action", "INTEGER", true, 0));
        _columnsInitAppStatus.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsInitAppStatus.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsInitAppStatus.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInitAppStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInitAppStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInitAppStatus = new TableInfo("init_app_status", _columnsInitAppStatus, _foreignKeysInitAppStatus, _indicesInitAppStatus);
        final TableInfo _existingInitAppStatus = TableInfo.read(_db, "init_app_status");
        if (! _infoInitAppStatus.equals(_existingInitAppStatus)) {
          throw new IllegalStateException("Migration didn't properly handle init_app_status(com.dalrera.android.services.common.api.data.Status).\n"
                  + " Expected:\n" + _infoInitAppStatus + "\n"
                  + " Found:\n" + _existingInitAppStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsConfigurationEntry = new HashMap<String, TableInfo.Column>(3);
        _columnsConfigurationEntry.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        // Position 2 puts key after name in the composite key, matching the order in PRIMARY
        // KEY(name, key) in createAllTables.
        _columnsConfigurationEntry.put("key", new TableInfo.Column("key", "TEXT", true, 2));
        _columnsConfigurationEntry.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigurationEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigurationEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigurationEntry = new TableInfo("ConfigurationEntry", _columnsConfigurationEntry, _foreignKeysConfigurationEntry, _indicesConfigurationEntry);
        final TableInfo _existingConfigurationEntry = TableInfo.read(_db, "ConfigurationEntry");
        if (! _infoConfigurationEntry.equals(_existingConfigurationEntry)) {
          throw new IllegalStateException("Migration didn't properly handle ConfigurationEntry(com.dalrera.android.services.common.api.data.Configuration.ConfigurationEntry).\n"
                  + " Expected:\n" + _infoConfigurationEntry + "\n"
                  + " Found:\n" + _existingConfigurationEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsIdentity = new HashMap<String, TableInfo.Column>(5);
        // Positions 1, 2 and 3 give the key order category, type, userId, which is the order of
        // the PRIMARY KEY clause for identity.
        _columnsIdentity.put("category", new TableInfo.Column("category", "INTEGER", true, 1));
        _columnsIdentity.put("type", new TableInfo.Column("type", "INTEGER", true, 2));
        _columnsIdentity.put("userId", new TableInfo.Column("userId", "TEXT", true, 3));
        _columnsIdentity.put("isNetworkAuthenticated", new TableInfo.Column("isNetworkAuthenticated", "INTEGER", true, 0));
        _columnsIdentity.put("userProfile", new TableInfo.Column("userProfile", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIdentity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIdentity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIdentity = new TableInfo("identity", _columnsIdentity, _foreignKeysIdentity, _indicesIdentity);
        final TableInfo _existingIdentity = TableInfo.read(_db, "identity");
        if (! _infoIdentity.equals(_existingIdentity)) {
          throw new IllegalStateException("Migration didn't properly handle identity(com.dalrera.android.services.core.internal.data.db.DbIdentity).\n"
                  + " Expected:\n" + _infoIdentity + "\n"
                  + " Found:\n" + _existingIdentity);
        }
        final HashMap<String, TableInfo.Column> _columnsGAdId = new HashMap<String, TableInfo.Column>(4);
        // id is expected to be NOT NULL, as createAllTables declares it for this INTEGER PRIMARY
        // KEY AUTOINCREMENT column.
        _columnsGAdId.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGAdId.put("googleAdIdEnabled", new TableInfo.Column("googleAdIdEnabled", "INTEGER", true, 0));
        _columnsGAdId.put("googleAdIdAuthorized", new TableInfo.Column("googleAdIdAuthorized", "INTEGER", true, 0));
        _columnsGAdId.put("googleAdId", new TableInfo.Column("googleAdId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGAdId = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGAdId = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGAdId = new TableInfo("GAdId", _columnsGAdId, _foreignKeysGAdId, _indicesGAdId);
        final TableInfo _existingGAdId = TableInfo.read(_db, "GAdId");
        if (! _infoGAdId.equals(_existingGAdId)) {
          throw new IllegalStateException("Migration didn't properly handle GAdId(com.dalrera.android.services.common.api.data.GAdId).\n"
                  + " Expected:\n" + _infoGAdId + "\n"
                  + " Found:\n" + _existingGAdId);
        }
        final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(9);
        // Only session_id is required in Session; the other eight columns accept null, as in the
        // CREATE statement.
        _columnsSession.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 1));
        _columnsSession.put("session_ts", new TableInfo.Column("session_ts", "INTEGER", false, 0));
        _columnsSession.put("session_type", new TableInfo.Column("session_type", "TEXT", false, 0));
        _columnsSession.put("session_trigger", new TableInfo.Column("session_trigger", "TEXT", false, 0));
        _columnsSession.put("session_duration", new TableInfo.Column("session_duration", "INTEGER", false, 0));
        _columnsSession.put("session_application", new TableInfo.Column("session_application", "TEXT", false, 0));
        _columnsSession.put("session_os", new TableInfo.Column("session_os", "TEXT", false, 0));
        _columnsSession.put("session_device", new TableInfo.Column("session_device", "TEXT", false, 0));
        _columnsSession.put("session_network", new TableInfo.Column("session_network", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSession = new TableInfo("Session", _columnsSession, _foreignKeysSession, _indicesSession);
        final TableInfo _existingSession = TableInfo.read(_db, "Session");
        if (! _infoSession.equals(_existingSession)) {
          throw new IllegalStateException("Migration didn't properly handle Session(com.dalrera.android.services.core.internal.data.Session).\n"
                  + " Expected:\n" + _infoSession + "\n"
                  + " Found:\n" + _existingSession);
        }
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<String, TableInfo.Column>(7);
        _columnsTag.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
        // tag_session_id is the only required column in Tag outside the key, matching its NOT NULL
        // in the CREATE statement.
        _columnsTag.put("tag_session_id", new TableInfo.Column("tag_session_id", "INTEGER", true, 0));
        _columnsTag.put("tag_ts", new TableInfo.Column("tag_ts", "TEXT", false, 0));
        _columnsTag.put("tag_type", new TableInfo.Column("tag_type", "TEXT", false, 0));
        _columnsTag.put("tag_key", new TableInfo.Column("tag_key", "TEXT", false, 0));
        _columnsTag.put("tag_value", new TableInfo.Column("tag_value", "TEXT", false, 0));
        _columnsTag.put("tag_info", new TableInfo.Column("tag_info", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTag = new TableInfo("Tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final TableInfo _existingTag = TableInfo.read(_db, "Tag");
        if (! _infoTag.equals(_existingTag)) {
          throw new IllegalStateException("Migration didn't properly handle Tag(com.dalrera.android.services.core.internal.data.Tag).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        final HashMap<String, TableInfo.Column> _columnsRequestConfiguration = new HashMap<String, TableInfo.Column>(3);
        _columnsRequestConfiguration.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1));
        _columnsRequestConfiguration.put("updatePushConfiguration", new TableInfo.Column("updatePushConfiguration", "INTEGER", true, 0));
        _columnsRequestConfiguration.put("updateIdentities", new TableInfo.Column("updateIdentities", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRequestConfiguration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRequestConfiguration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRequestConfiguration = new TableInfo("RequestConfiguration", _columnsRequestConfiguration, _foreignKeysRequestConfiguration, _indicesRequestConfiguration);
        final TableInfo _existingRequestConfiguration = TableInfo.read(_db, "RequestConfiguration");
        if (! _infoRequestConfiguration.equals(_existingRequestConfiguration)) {
          throw new IllegalStateException("Migration didn't properly handle RequestConfiguration(com.dalrera.android.services.core.internal.data.RequestConfiguration).\n"
                  + " Expected:\n" + _infoRequestConfiguration + "\n"
                  + " Found:\n" + _existingRequestConfiguration);
        }
        final HashMap<String, TableInfo.Column> _columnsWsResult = new HashMap<String, TableInfo.Column>(7);
        // service and success take key positions 1 and 2. local_ts is required, so every row has a
        // value for findLatestWsResult to order by.
        _columnsWsResult.put("service", new TableInfo.Column("service", "INTEGER", true, 1));
        _columnsWsResult.put("success", new TableInfo.Column("success", "INTEGER", true, 2));
        _columnsWsResult.put("errorType", new TableInfo.Column("errorType", "INTEGER", false, 0));
        _columnsWsResult.put("server_ts", new TableInfo.Column("server_ts", "TEXT", false, 0));
        _columnsWsResult.put("local_ts", new TableInfo.Column("local_ts", "INTEGER", true, 0));
        _columnsWsResult.put("error_code", new TableInfo.Column("error_code", "INTEGER", false, 0));
        _columnsWsResult.put("error_message", new TableInfo.Column("error_message", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWsResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWsResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWsResult = new TableInfo("WsResult", _columnsWsResult, _foreignKeysWsResult, _indicesWsResult);
        final TableInfo _existingWsResult = TableInfo.read(_db, "WsResult");
        if (! _infoWsResult.equals(_existingWsResult)) {
          throw new IllegalStateException("Migration didn't properly handle WsResult(com.dalrera.android.services.core.internal.data.WsResult).\n"
                  + " Expected:\n" + _infoWsResult + "\n"
                  + " Found:\n" + _existingWsResult);
        }
        final HashMap<String, TableInfo.Column> _columnsDbPushConfiguration = new HashMap<String, TableInfo.Column>(5);
        // The connector name alone is the key, so each connector has at most one push
        // configuration row.
        _columnsDbPushConfiguration.put("push_configuration_connector", new TableInfo.Column("push_configuration_connector", "TEXT", true, 1));
        _columnsDbPushConfiguration.put("push_configuration_token", new TableInfo.Column("push_configuration_token", "TEXT", false, 0));
        _columnsDbPushConfiguration.put("push_configuration_enabled", new TableInfo.Column("push_configuration_enabled", "INTEGER", true, 0));
        _columnsDbPushConfiguration.put("push_configuration_system_enabled", new TableInfo.Column("push_configuration_system_enabled", "INTEGER", true, 0));
        _columnsDbPushConfiguration.put("push_id", new TableInfo.Column("push_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbPushConfiguration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbPushConfiguration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbPushConfiguration = new TableInfo("DbPushConfiguration", _columnsDbPushConfiguration, _foreignKeysDbPushConfiguration, _indicesDbPushConfiguration);
        final TableInfo _existingDbPushConfiguration = TableInfo.read(_db, "DbPushConfiguration");
        if (! _infoDbPushConfiguration.equals(_existingDbPushConfiguration)) {
          throw new IllegalStateException("Migration didn't properly handle DbPushConfiguration(com.dalrera.android.services.core.internal.data.DbPushConfiguration).\n"
                  + " Expected:\n" + _infoDbPushConfiguration + "\n"
                  + " Found:\n" + _existingDbPushConfiguration);
        }
      }
    }, "b1fbd44cec8d775e48ede86bc53cfa07", "e41c2052ad0068434def4eead2bef322");
    // Passes the RoomOpenHelper to the SQLite helper as its callback, so create, upgrade and open
    // events reach the delegate above. The file name comes from the database configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory in the configuration chooses the concrete SQLite helper; this method only
    // supplies its settings.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public RequestDao getRequestConfigurationDao() {
    // Double-checked locking: once the DAO exists, the unsynchronized read returns it without
    // taking the lock. The second check inside the lock stops two threads that both saw null from
    // building two objects.
    if (requestDao != null) {
      return requestDao;
    } else {
      // All four getters lock this same instance, so building one DAO can briefly delay the first
      // call to another getter.
      synchronized(this) {
        if(requestDao == null) {
          requestDao = new RequestDaoRoom(this);
        }
        return requestDao;
      }
    }
  }

  @Override
  public IdentityDao getDbIdentityDao() {
    // Uses the same double-checked pattern as getRequestConfigurationDao, here for the identity
    // DAO.
    if (identityDao != null) {
      return identityDao;
    } else {
      synchronized(this) {
        if(identityDao == null) {
          identityDao = new IdentityDaoImpl(this);
        }
        return identityDao;
      }
    }
  }

  @Override
  public InitAppDao getSessionDao() {
    // Uses the same double-checked pattern; the object built here is an InitAppDaoImpl.
    if (initAppDao != null) {
      return initAppDao;
    } else {
      synchronized(this) {
        if(initAppDao == null) {
          initAppDao = new InitAppDaoImpl(this);
        }
        return initAppDao;
      }
    }
  }

  @Override
  public SessionTagDao getTagDao() {
    // Uses the same pattern for the tag DAO. Once the instance is built, later calls return it
    // without locking.
    if (sessionTagDao != null) {
      return sessionTagDao;
    } else {
      synchronized(this) {
        if(sessionTagDao == null) {
          sessionTagDao = new SessionTagDaoImpl(this);
        }
        return sessionTagDao;
      }
    }
  }
}
