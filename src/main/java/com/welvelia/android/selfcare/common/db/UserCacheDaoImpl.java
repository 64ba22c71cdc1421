/*
 * Implements UserCacheDao on a RoomDatabase by binding arguments into prepared SQLite statements.
 * Writes run inside a database transaction and reuse statements built once in the constructor,
 * acquiring and releasing them around each call. Reads take a pooled RoomSQLiteQuery, map at most
 * the first matching row into a CacheEntry, and return null when none matches. The observable read
 * registers with the database's invalidation tracker, so any change to user_cache recomputes its
 * value.
 */
package com.welvelia.android.selfcare.common.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.Set;

public class UserCacheDaoImpl implements UserCacheDao {
  /**
   * Every adapter and statement below is bound to this database, and its transactions wrap every
   * write.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionOrUpdateAdapter;

  /**
   * Shared statements are compiled once and handed out by acquire; each must come back through
   * release, or the next acquire compiles a fresh copy.
   */
  private final SharedSQLiteStatement deleteByUserAndDataStatement;

  private final SharedSQLiteStatement deleteByUserStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public UserCacheDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<CacheEntry>(database) {
      @Override
      public String createQuery() {
        // nullif turns id 0 into NULL so AUTOINCREMENT picks a new id, while a nonzero id replaces
        // the row with that id. Example: a new CacheEntry with id 0 gets a fresh id, and one read
        // back with id 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `user_cache`(`id`,`user_id`,`data_id`,`raw_data`,`update_date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheEntry value) {
        stmt.bindLong(1, value.getId());
        // Null strings are bound as SQL NULL through bindNull rather than passed to bindString.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDataId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDataId());
        }
        if (value.getRawData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRawData());
        }
        // update_date is NOT NULL in the schema, so it is always bound as a long.
        stmt.bindLong(5, value.getUpdateDate());
      }
    };
    this.deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<CacheEntry>(database) {
      @Override
      public String createQuery() {
        // The row is located by its current id. An entry whose id matches no row, such as a fresh
        // one with id 0, changes nothing.
        return "UPDATE OR REPLACE `user_cache` SET `id` = ?,`user_id` = ?,`data_id` = ?,`raw_data` = ?,`update_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheEntry value) {
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDataId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDataId());
        }
        if (value.getRawData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRawData());
        }
        stmt.bindLong(5, value.getUpdateDate());
        // Parameter six feeds the WHERE clause and carries the same id as parameter one.
        stmt.bindLong(6, value.getId());
      }
    };
    this.deleteByUserAndDataStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_cache where user_id = ? and data_id = ?";
        return _query;
      }
    };
    this.deleteByUserStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_cache where user_id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_cache";
        return _query;
      }
    };
  }

  @Override
  public void update(CacheEntry cacheEntry) {
    // handle binds and runs the UPDATE. Calling setTransactionSuccessful before endTransaction is
    // what commits it; an exception skips that call, so the change rolls back.
    database.beginTransaction();
    try {
      deletionOrUpdateAdapter.handle(cacheEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public CacheEntry findByUserAndData(String userId, String dataId) {
    final String _sql = "SELECT * FROM user_cache where user_id = ? and data_id = ?";
    // Takes a pooled query sized for two arguments, which the finally block below returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null id binds SQL NULL, and user_id = NULL matches no row, so the result is then null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (dataId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column is missing from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("data_id");
      final int _cursorIndexOfRawData = _cursor.getColumnIndexOrThrow("raw_data");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("update_date");
      final CacheEntry _result;
      // Only the first matching row is mapped. Because there is no unique constraint on the user
      // and data pair, any further matches are ignored.
      if(_cursor.moveToFirst()) {
        // The no-arg constructor stamps the current time, which the stored update_date then
        // replaces.
        _result = new CacheEntry();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpDataId;
        _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
        _result.setDataId(_tmpDataId);
        final String _tmpRawData;
        _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        _result.setRawData(_tmpRawData);
        final long _tmpUpdateDate;
        _tmpUpdateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _result.setUpdateDate(_tmpUpdateDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is always closed and the pooled query
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released after it ends, so it is handed
    // back whatever happens inside.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insert(CacheEntry cacheEntry) {
    database.beginTransaction();
    try {
      // Conflicts replace only on id, so inserting the same user and data pair twice with id 0
      // leaves two rows.
      insertionAdapter.insert(cacheEntry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByUserAndData(String userId, String dataId) {
    final SupportSQLiteStatement _stmt = deleteByUserAndDataStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 2;
      if (dataId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, dataId);
      }
      // Removes every row with this user and data pair, however many duplicates exist.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByUserAndDataStatement.release(_stmt);
    }
  }

  @Override
  public void deleteByUser(String userId) {
    final SupportSQLiteStatement _stmt = deleteByUserStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      // Removes all of the user's entries regardless of data id; a null user id removes nothing.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByUserStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<CacheEntry> observeByUserAndData(String userId, String dataId) {
    final String _sql = "SELECT * FROM user_cache where user_id = ? and data_id = ?";
    // Arguments are bound once here, so each later recomputation re-runs the same query with the
    // same user and data ids.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (dataId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataId);
    }
    return new ComputableLiveData<CacheEntry>() {
      private Observer _observer;

      @Override
      protected CacheEntry compute() {
        // The observer is registered lazily, on the first compute and only once. The tracker holds
        // it weakly, so it does not keep this LiveData alive.
        if(_observer == null) {
          _observer = new Observer("user_cache") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to user_cache, not only to the watched row, marks the value stale and
              // triggers another compute.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("data_id");
          final int _cursorIndexOfRawData = _cursor.getColumnIndexOrThrow("raw_data");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("update_date");
          final CacheEntry _result;
          if(_cursor.moveToFirst()) {
            _result = new CacheEntry();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
            final String _tmpDataId;
            _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
            _result.setDataId(_tmpDataId);
            final String _tmpRawData;
            _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
            _result.setRawData(_tmpRawData);
            final long _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
            _result.setUpdateDate(_tmpUpdateDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this object is garbage collected, since compute
        // may run again until then.
        _statement.release();
      }
    }.getLiveData();
  }
}
