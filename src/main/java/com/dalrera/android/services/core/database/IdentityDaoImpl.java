/*
 * Stores identity rows and push-configuration rows in a Room-backed SQLite database and reads them
 * back as API objects or entity objects. Writes go through insertion and deletion adapters and
 * shared statements built once in the constructor. Each write runs inside a transaction begun and
 * ended on the same RoomDatabase. Reads acquire a RoomSQLiteQuery, walk a Cursor and map its
 * columns to Identity, DbIdentity or PushConfiguration. The LiveData variants wrap the same
 * queries in ComputableLiveData, which Room's invalidation tracker reruns when the watched table
 * changes; the userProfile column holds a JSON string converted through DataConverters in both
 * directions.
 */
package com.dalrera.android.services.core.database;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.PushConfiguration;
import com.dalrera.android.services.common.api.data.UserProfile;
import com.dalrera.android.services.core.internal.data.DbPushConfiguration;
import com.dalrera.android.services.core.internal.data.db.DbIdentity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IdentityDaoImpl implements IdentityDao {
  /**
   * Shared by every adapter and statement below; all transactions begin and end on it and all
   * reads go through its query method, so they see the same connection state.
   */
  private final RoomDatabase __db;
  /**
   * Inserts use INSERT OR REPLACE, so a row that conflicts with an existing one on a primary key
   * or unique constraint replaces it instead of throwing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDbIdentity;
  private final EntityInsertionAdapter __insertionAdapterOfDbPushConfiguration;
  /**
   * Matches rows on the three columns category, type and userId, bound from the entity passed in.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDbIdentity;
  /**
   * Shared statements compile their SQL on demand and are reused; every acquire must be paired
   * with a release, as the delete methods do in their finally blocks.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteIdentitiesByCategory;
  private final SharedSQLiteStatement __preparedStmtOfDeletePushConfigurations;

  public IdentityDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbIdentity = new EntityInsertionAdapter<DbIdentity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices 1 to 5 used in bind below; reordering one
        // without the other would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `identity`(`category`,`type`,`userId`,`isNetworkAuthenticated`,`userProfile`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbIdentity value) {
        stmt.bindLong(1, value.category);
        stmt.bindLong(2, value.type);
        // SQLite bind calls cannot take a Java null string, so a null userId is bound explicitly
        // as SQL NULL.
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        // Booleans are stored as integers 1 or 0; the readers turn them back with a non-zero test.
        stmt.bindLong(4, value.isNetworkAuthenticated ? 1 : 0);
        final String _tmp;
        // The profile object is stored as a JSON string; whatever the converter returns for it, a
        // null result is written as SQL NULL.
        _tmp = DataConverters.userProfileToJson(value.userProfile);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
      }
    };
    this.__insertionAdapterOfDbPushConfiguration = new EntityInsertionAdapter<DbPushConfiguration>(__db) {
      @Override
      public String createQuery() {
        // The five placeholders map in order to connector, token, enabled flag, system flag and
        // push id, matching the bind indices below.
        return "INSERT OR REPLACE INTO `DbPushConfiguration`(`push_configuration_connector`,`push_configuration_token`,`push_configuration_enabled`,`push_configuration_system_enabled`,`push_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbPushConfiguration value) {
        if (value.connectorIdentifier == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.connectorIdentifier);
        }
        if (value.clientToken == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.clientToken);
        }
        // Both flags become 1 or 0, so enabled true and system flag false are stored as 1 and 0.
        stmt.bindLong(3, value.enabled ? 1 : 0);
        stmt.bindLong(4, value.systemNotificationEnabled ? 1 : 0);
        if (value.pushId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.pushId);
        }
      }
    };
    this.__deletionAdapterOfDbIdentity = new EntityDeletionOrUpdateAdapter<DbIdentity>(__db) {
      @Override
      public String createQuery() {
        // Each entity handed to this adapter runs this statement once with its own key values.
        return "DELETE FROM `identity` WHERE `category` = ? AND `type` = ? AND `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbIdentity value) {
        stmt.bindLong(1, value.category);
        stmt.bindLong(2, value.type);
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
      }
    };
    this.__preparedStmtOfDeleteIdentitiesByCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every identity of one category in a single statement; the placeholder is bound
        // when the method runs.
        final String _query = "DELETE FROM identity where category=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePushConfigurations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this empties the whole push-configuration table.
        final String _query = "DELETE FROM DbPushConfiguration";
        return _query;
      }
    };
  }

  @Override
  public void insertIdentities(DbIdentity... identity) {
    // The transaction makes a varargs call all-or-nothing: if the insert of the second of three
    // identities throws, setTransactionSuccessful is skipped and endTransaction rolls back the
    // first one too.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbIdentity.insert(identity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteIdentities(DbIdentity... identity) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity; an entity with no matching row simply
      // removes nothing and is not an error.
      __deletionAdapterOfDbIdentity.handleMultiple(identity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPushConfiguration(DbPushConfiguration conf) {
    __db.beginTransaction();
    try {
      // Wrapped in a transaction like the other writes, so a failing insert leaves no partial
      // change.
      __insertionAdapterOfDbPushConfiguration.insert(conf);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteIdentitiesByCategory(int category) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIdentitiesByCategory.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Index 1 is the single placeholder in the category delete.
      _stmt.bindLong(_argIndex, category);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIdentitiesByCategory.release(_stmt);
    }
  }

  @Override
  public int deletePushConfigurations() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePushConfigurations.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows were removed, for example 2 when the table held
      // two configurations and 0 when it was already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePushConfigurations.release(_stmt);
    }
  }

  @Override
  public List<Identity> getCategoryZeroIdentities() {
    // The category is fixed in the SQL text, so the query is acquired with zero arguments and
    // nothing is bound.
    final String _sql = "SELECT * from identity where category=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks one of these columns.
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsNetworkAuthenticated = _cursor.getColumnIndexOrThrow("isNetworkAuthenticated");
      final int _cursorIndexOfUserProfile = _cursor.getColumnIndexOrThrow("userProfile");
      // The list is sized from the row count; with no matching rows the method returns an empty
      // list, never null.
      final List<Identity> _result = new ArrayList<Identity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final boolean _tmpIsNetworkAuthenticated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
        // Any non-zero stored value reads as true, so 1 gives true and 0 gives false.
        _tmpIsNetworkAuthenticated = _tmp != 0;
        final UserProfile _tmpUserProfile;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
        // The stored JSON text, which may be NULL in the column, is turned back into a UserProfile
        // by the converter.
        _tmpUserProfile = DataConverters.userProfileFromJson(_tmp_1);
        final Identity _item;
        _item = new Identity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query both sit in finally so a mapping exception
      // cannot leak either.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Identity>> getCategoryZeroIdentitiesLive() {
    final String _sql = "SELECT * from identity where category=0";
    // The query object is acquired once and kept for the whole life of the LiveData, because
    // compute may run many times; it is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Identity>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Identity> compute() {
        // The observer is created and registered only on the first compute, so later recomputes do
        // not add duplicates.
        if (_observer == null) {
          // The observer watches the identity table as a whole, so a change to any category, not
          // just category 0, triggers a recompute.
          _observer = new InvalidationTracker.Observer("identity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate marks the data stale and runs compute again, which re-queries and
              // publishes the new list to active observers.
              invalidate();
            }
          };
          // A weak registration lets the tracker hold the observer without keeping this LiveData
          // reachable, so it can be collected and finalize can run.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfIsNetworkAuthenticated = _cursor.getColumnIndexOrThrow("isNetworkAuthenticated");
          final int _cursorIndexOfUserProfile = _cursor.getColumnIndexOrThrow("userProfile");
          final List<Identity> _result = new ArrayList<Identity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpCategory;
            _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final boolean _tmpIsNetworkAuthenticated;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
            _tmpIsNetworkAuthenticated = _tmp != 0;
            final UserProfile _tmpUserProfile;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
            _tmpUserProfile = DataConverters.userProfileFromJson(_tmp_1);
            final Identity _item;
            _item = new Identity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the query stays acquired for the next
          // recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs when the ComputableLiveData is garbage collected and returns the query object kept
        // since creation.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<Identity> getCategoryOneIdentities() {
    // Same mapping as the category 0 query, with the category fixed to 1 in the SQL text.
    final String _sql = "SELECT * from identity where category=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsNetworkAuthenticated = _cursor.getColumnIndexOrThrow("isNetworkAuthenticated");
      final int _cursorIndexOfUserProfile = _cursor.getColumnIndexOrThrow("userProfile");
      final List<Identity> _result = new ArrayList<Identity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final boolean _tmpIsNetworkAuthenticated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
        _tmpIsNetworkAuthenticated = _tmp != 0;
        final UserProfile _tmpUserProfile;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
        _tmpUserProfile = DataConverters.userProfileFromJson(_tmp_1);
        final Identity _item;
        _item = new Identity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbIdentity> getCategoryOneDbIdentities() {
    // Same query as getCategoryOneIdentities, but each row becomes a DbIdentity, the type the
    // insert and delete methods accept.
    final String _sql = "SELECT * from identity where category=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsNetworkAuthenticated = _cursor.getColumnIndexOrThrow("isNetworkAuthenticated");
      final int _cursorIndexOfUserProfile = _cursor.getColumnIndexOrThrow("userProfile");
      final List<DbIdentity> _result = new ArrayList<DbIdentity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final boolean _tmpIsNetworkAuthenticated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
        _tmpIsNetworkAuthenticated = _tmp != 0;
        final UserProfile _tmpUserProfile;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
        _tmpUserProfile = DataConverters.userProfileFromJson(_tmp_1);
        final DbIdentity _item;
        // Every column, including the decoded profile, goes through the constructor, so the entity
        // carries the key values the delete adapter binds.
        _item = new DbIdentity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Identity>> getCategoryOneIdentitiesLive() {
    // Same live pattern as the category 0 version: one acquired query, a lazily added weak
    // observer on the identity table, release in finalize.
    final String _sql = "SELECT * from identity where category=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Identity>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Identity> compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("identity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfIsNetworkAuthenticated = _cursor.getColumnIndexOrThrow("isNetworkAuthenticated");
          final int _cursorIndexOfUserProfile = _cursor.getColumnIndexOrThrow("userProfile");
          final List<Identity> _result = new ArrayList<Identity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpCategory;
            _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final boolean _tmpIsNetworkAuthenticated;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNetworkAuthenticated);
            _tmpIsNetworkAuthenticated = _tmp != 0;
            final UserProfile _tmpUserProfile;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUserProfile);
            _tmpUserProfile = DataConverters.userProfileFromJson(_tmp_1);
            final Identity _item;
            _item = new Identity(_tmpCategory,_tmpType,_tmpUserId,_tmpIsNetworkAuthenticated,_tmpUserProfile);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<PushConfiguration> getPushConfigurationLive(String connector) {
    // push_id is not selected here, and only the four selected columns are copied into the result.
    final String _sql = "SELECT push_configuration_connector, push_configuration_token, push_configuration_enabled, push_configuration_system_enabled from DbPushConfiguration where push_configuration_connector=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null connector is bound as SQL NULL; since an SQL equality test against NULL is never
    // true, the query then finds no row and compute yields null.
    if (connector == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, connector);
    }
    return new ComputableLiveData<PushConfiguration>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected PushConfiguration compute() {
        if (_observer == null) {
          // Watches the whole push-configuration table, so a write for any connector reruns this
          // query.
          _observer = new InvalidationTracker.Observer("DbPushConfiguration") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfConnectorIdentifier = _cursor.getColumnIndexOrThrow("push_configuration_connector");
          final int _cursorIndexOfClientToken = _cursor.getColumnIndexOrThrow("push_configuration_token");
          final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("push_configuration_enabled");
          final int _cursorIndexOfSystemNotificationEnabled = _cursor.getColumnIndexOrThrow("push_configuration_system_enabled");
          final PushConfiguration _result;
          // Only the first row is read; when several rows share the connector the others are
          // ignored, and an empty result yields null.
          if(_cursor.moveToFirst()) {
            _result = new PushConfiguration();
            _result.connector = _cursor.getString(_cursorIndexOfConnectorIdentifier);
            _result.token = _cursor.getString(_cursorIndexOfClientToken);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _result.enabled = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSystemNotificationEnabled);
            _result.systemEnabled = _tmp_1 != 0;
          } else {
            // With no matching row the LiveData delivers null, so observers must handle a missing
            // configuration.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public PushConfiguration getPushConfigurationSummary(String connector) {
    // One-shot form of the live query above: same columns and binding, but the query is released
    // in finally right after use.
    final String _sql = "SELECT push_configuration_connector, push_configuration_token, push_configuration_enabled, push_configuration_system_enabled from DbPushConfiguration where push_configuration_connector=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (connector == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, connector);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConnectorIdentifier = _cursor.getColumnIndexOrThrow("push_configuration_connector");
      final int _cursorIndexOfClientToken = _cursor.getColumnIndexOrThrow("push_configuration_token");
      final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("push_configuration_enabled");
      final int _cursorIndexOfSystemNotificationEnabled = _cursor.getColumnIndexOrThrow("push_configuration_system_enabled");
      final PushConfiguration _result;
      // moveToFirst returns false on an empty result, which leads to the null branch instead of
      // reading an invalid row.
      if(_cursor.moveToFirst()) {
        _result = new PushConfiguration();
        _result.connector = _cursor.getString(_cursorIndexOfConnectorIdentifier);
        _result.token = _cursor.getString(_cursorIndexOfClientToken);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _result.enabled = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSystemNotificationEnabled);
        _result.systemEnabled = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DbPushConfiguration getPushConfiguration(String connector) {
    // SELECT * returns every column, so unlike the summary queries push_id is also available for
    // the entity.
    final String _sql = "SELECT * from DbPushConfiguration where push_configuration_connector=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (connector == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, connector);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfConnectorIdentifier = _cursor.getColumnIndexOrThrow("push_configuration_connector");
      final int _cursorIndexOfClientToken = _cursor.getColumnIndexOrThrow("push_configuration_token");
      final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("push_configuration_enabled");
      final int _cursorIndexOfSystemNotificationEnabled = _cursor.getColumnIndexOrThrow("push_configuration_system_enabled");
      final int _cursorIndexOfPushId = _cursor.getColumnIndexOrThrow("push_id");
      final DbPushConfiguration _result;
      if(_cursor.moveToFirst()) {
        final String _tmpConnectorIdentifier;
        _tmpConnectorIdentifier = _cursor.getString(_cursorIndexOfConnectorIdentifier);
        // The connector goes through the constructor; the remaining fields are assigned one by one
        // afterwards.
        _result = new DbPushConfiguration(_tmpConnectorIdentifier);
        _result.clientToken = _cursor.getString(_cursorIndexOfClientToken);
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        _result.enabled = _tmpEnabled;
        final boolean _tmpSystemNotificationEnabled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSystemNotificationEnabled);
        _tmpSystemNotificationEnabled = _tmp_1 != 0;
        _result.systemNotificationEnabled = _tmpSystemNotificationEnabled;
        // push_id may be NULL in the table, in which case getString yields null for this field.
        _result.pushId = _cursor.getString(_cursorIndexOfPushId);
      } else {
        // A connector with no stored row returns null rather than an empty entity, so callers must
        // check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
