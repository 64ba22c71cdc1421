/*
 * Implements ApplicationDao over a RoomDatabase. The constructor builds a shared delete statement
 * and an insertion adapter once, and they are reused. Writes run inside transactions, and findAll
 * maps each cursor row into a WsApplicationData. findAll's LiveData registers an
 * InvalidationTracker observer on the application table, so a later deleteAll or insert on the
 * same database causes a fresh query while the LiveData is observed.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ApplicationDaoImpl implements ApplicationDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __deletionAdapter;

  private final EntityInsertionAdapter __insertionAdapterOfWsApplicationData;

  public ApplicationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // bind fills the six placeholders by position, so this column list and the indices used in
    // bind must stay in the same order.
    this.__insertionAdapterOfWsApplicationData = new EntityInsertionAdapter<WsApplicationData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dalrera_core_sfr_application`(`timestamp`,`packageName`,`appName`,`display_order`,`description`,`appIconUrl`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WsApplicationData value) {
        stmt.bindLong(1, value.getTimestamp());
        // Null strings are bound as SQL NULL. The table declares packageName NOT NULL, so a null
        // package name makes the insert throw instead of storing the row.
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppName());
        }
        stmt.bindLong(4, value.getOrder());
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getAppIconUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppIconUrl());
        }
      }
    };
    this.__deletionAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dalrera_core_sfr_application";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // The statement is borrowed from the shared pool and released in finally, so it can be reused
    // even when the delete fails.
    final SupportSQLiteStatement _stmt = __deletionAdapter.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deletionAdapter.release(_stmt);
    }
  }

  @Override
  public void insert(List<WsApplicationData> addressEntities) {
    // The whole list runs in one transaction, so a failure on any row rolls back the rows already
    // written. Because the query uses INSERT OR REPLACE, two items with the same packageName leave
    // only the later one.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWsApplicationData.insert(addressEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<WsApplicationData>> findAll() {
    final String _sql = "SELECT * from dalrera_core_sfr_application ORDER BY display_order";
    // The query has no parameters, so it needs zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<WsApplicationData>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<WsApplicationData> compute() {
        // The observer is created and registered only once, on the first computation. The tracker
        // holds it weakly, so this field keeps it alive for as long as the LiveData exists.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("dalrera_core_sfr_application") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate schedules compute to run again, and compute re-reads the whole table.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name, so the column order returned by SELECT * does not
          // matter. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
          final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("display_order");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfAppIconUrl = _cursor.getColumnIndexOrThrow("appIconUrl");
          // An empty table yields an empty list, never null.
          final List<WsApplicationData> _result = new ArrayList<WsApplicationData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WsApplicationData _item;
            _item = new WsApplicationData();
            _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
            _item.setAppName(_cursor.getString(_cursorIndexOfAppName));
            _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
            _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _item.setAppIconUrl(_cursor.getString(_cursorIndexOfAppIconUrl));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when this object is garbage collected, because every
        // refresh of compute reuses it.
        _statement.release();
      }
    }.getLiveData();
  }
}
