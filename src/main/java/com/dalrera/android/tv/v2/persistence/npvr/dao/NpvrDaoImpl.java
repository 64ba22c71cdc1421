/*
 * Implements NpvrDao on a RoomDatabase. Each write method gets a statement holder built once in
 * the constructor, and each read gets a pooled RoomSQLiteQuery per call. Writes acquire their
 * statement, bind arguments and run between beginTransaction and endTransaction, so an exception
 * rolls the change back. Reads open a cursor, map columns by name onto entity setters and close
 * the cursor in finally. The two LiveData readers register an invalidation observer on their first
 * compute, so any committed write to their table makes them query again.
 */
package com.dalrera.android.tv.v2.persistence.npvr.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.persistence.npvr.NpvrTypeConverters;
import com.dalrera.android.tv.v2.persistence.npvr.entity.NpvrRecordEntity;
import com.dalrera.android.tv.v2.persistence.npvr.entity.SettingsEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Needed because the adapter fields are declared with the raw EntityInsertionAdapter type while
 * their instances are parameterised.
 */
@SuppressWarnings("unchecked")
public class NpvrDaoImpl implements NpvrDao {
  /**
   * Every statement, transaction and query in this class goes through this handle. Its
   * invalidation tracker is what wakes the LiveData readers after a write.
   */
  private final RoomDatabase __db;
  /**
   * Holds the 14-column INSERT OR REPLACE for records. The column order in createQuery must match
   * bind indices 1 to 14, or values land in the wrong columns.
   */
  private final EntityInsertionAdapter __insertionAdapterOfNpvrRecordEntity;
  private final EntityInsertionAdapter __insertionAdapterOfSettingsEntity;
  /**
   * Each SharedSQLiteStatement lends out one reusable compiled statement through acquire and takes
   * it back through release. Every method that acquires one must release it in finally.
   */
  private final SharedSQLiteStatement __deleteRecordStatement;
  private final SharedSQLiteStatement __deleteRecordByServiceAndBeginStatement;
  private final SharedSQLiteStatement __deleteLocalRecordsStatement;
  private final SharedSQLiteStatement __deleteAllRecordsStatement;
  private final SharedSQLiteStatement __markRecordLocalStatement;
  private final SharedSQLiteStatement __markRecordDistantStatement;
  private final SharedSQLiteStatement __deleteSettingStatement;
  private final SharedSQLiteStatement __deleteAllSettingsStatement;
  /**
   * Only query text and binding rules are fixed here; argument values are bound on each call. The
   * object is only usable with the database it was built from.
   */
  public NpvrDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNpvrRecordEntity = new EntityInsertionAdapter<NpvrRecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `npvr_record`(`recording_id`,`epg_id`,`diffusion_id`,`service_id`,`title`,`short_synopsis`,`long_synopsis`,`url_image`,`begin_timestamp`,`end_timestamp`,`npvr_stream_data`,`recording_state`,`recording_status`,`category`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NpvrRecordEntity value) {
        if (value.getRecordingId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRecordingId());
        }
        if (value.getEpgId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEpgId());
        }
        if (value.getDiffusionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDiffusionId());
        }
        if (value.getServiceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getServiceId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getShortSynopsis() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getShortSynopsis());
        }
        if (value.getLongSynopsis() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLongSynopsis());
        }
        if (value.getUrlImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUrlImage());
        }
        // The timestamps are primitive longs, so they are bound directly and these two columns
        // never receive NULL from this adapter.
        stmt.bindLong(9, value.getBeginTimestamp());
        stmt.bindLong(10, value.getEndTimestamp());
        final String _tmp;
        // Stream data is stored as text. NpvrTypeConverters.toJson serialises it, and a null
        // result is stored as SQL NULL. getRecords and findRecord turn it back with fromJson.
        _tmp = NpvrTypeConverters.toJson(value.getNpvrStreamData());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        if (value.getRecordingState() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRecordingState());
        }
        if (value.getRecordingStatus() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRecordingStatus());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCategory());
        }
      }
    };
    this.__insertionAdapterOfSettingsEntity = new EntityInsertionAdapter<SettingsEntity>(__db) {
      @Override
      public String createQuery() {
        // A settings row whose key collides with a stored row replaces that row, so writing a
        // setting twice keeps only the latest value.
        return "INSERT OR REPLACE INTO `settings`(`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsEntity value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        // The value is a boxed Integer, so null is kept as NULL. Any other value is widened to
        // long for bindLong.
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getValue());
        }
      }
    };
    this.__deleteRecordStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from npvr_record where recording_id = ?";
        return _query;
      }
    };
    this.__deleteRecordByServiceAndBeginStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from npvr_record where service_id = ? and begin_timestamp = ?";
        return _query;
      }
    };
    // The 'local' literal is part of the SQL text, so this statement has no placeholders and
    // nothing is bound before execution.
    this.__deleteLocalRecordsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from npvr_record where recording_status = 'local'";
        return _query;
      }
    };
    this.__deleteAllRecordsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from npvr_record";
        return _query;
      }
    };
    // The two update statements differ only in the status literal they write. Both match on
    // recording_id and change only recording_status.
    this.__markRecordLocalStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update npvr_record set recording_status = 'local' where recording_id = ?";
        return _query;
      }
    };
    this.__markRecordDistantStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update npvr_record set recording_status = 'distant' where recording_id = ?";
        return _query;
      }
    };
    this.__deleteSettingStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from settings where settings.`key` = ?";
        return _query;
      }
    };
    this.__deleteAllSettingsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from settings";
        return _query;
      }
    };
  }

  /**
   * A single transaction covers the whole list. If any row throws, endTransaction rolls back every
   * row written so far, so either all records are stored or none are.
   */
  @Override
  public void insertRecords(List<NpvrRecordEntity> records) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfNpvrRecordEntity.insert(records);
      // endTransaction commits only if this flag was set. An exception skips it, and the finally
      // block then rolls the change back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRecord(NpvrRecordEntity record) {
    __db.beginTransaction();
    try {
      // Same transaction pattern as insertRecords, for one row.
      __insertionAdapterOfNpvrRecordEntity.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSetting(SettingsEntity setting) {
    __db.beginTransaction();
    try {
      // Goes through the settings adapter, so REPLACE applies to key collisions here too.
      __insertionAdapterOfSettingsEntity.insert(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(String recordingId) {
    // The statement is acquired before beginTransaction and released after endTransaction.
    // Releasing in finally returns it even when executing throws.
    final SupportSQLiteStatement _stmt = __deleteRecordStatement.acquire();
    __db.beginTransaction();
    try {
      // A null id is bound as NULL. In SQL, recording_id = NULL is never true, so a null argument
      // deletes nothing instead of failing.
      if (recordingId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, recordingId);
      }
      // The affected-row count is discarded, so deleting an id that is not stored is a silent
      // no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteRecordStatement.release(_stmt);
    }
  }

  @Override
  public void deleteRecordByServiceAndBegin(String serviceId, long beginTimestamp) {
    final SupportSQLiteStatement _stmt = __deleteRecordByServiceAndBeginStatement.acquire();
    __db.beginTransaction();
    try {
      if (serviceId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, serviceId);
      }
      // The begin timestamp is a primitive, so it cannot be null and is always bound as a long.
      _stmt.bindLong(2, beginTimestamp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteRecordByServiceAndBeginStatement.release(_stmt);
    }
  }

  @Override
  public void deleteLocalRecords() {
    final SupportSQLiteStatement _stmt = __deleteLocalRecordsStatement.acquire();
    __db.beginTransaction();
    try {
      // There are no arguments to bind, so the statement executes directly inside its transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteLocalRecordsStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAllRecords() {
    final SupportSQLiteStatement _stmt = __deleteAllRecordsStatement.acquire();
    __db.beginTransaction();
    try {
      // Empties npvr_record while leaving settings untouched; deleteAllSettings clears the other
      // table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAllRecordsStatement.release(_stmt);
    }
  }

  @Override
  public void markRecordLocal(String recordingId) {
    final SupportSQLiteStatement _stmt = __markRecordLocalStatement.acquire();
    __db.beginTransaction();
    try {
      // As with deleteRecord, a null id matches no row, so nothing is updated.
      if (recordingId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, recordingId);
      }
      // Only recording_status changes; the other columns of the matched row keep their values.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __markRecordLocalStatement.release(_stmt);
    }
  }

  @Override
  public void markRecordDistant(String recordingId) {
    final SupportSQLiteStatement _stmt = __markRecordDistantStatement.acquire();
    __db.beginTransaction();
    try {
      // A null id matches no row, so no status changes.
      if (recordingId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, recordingId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __markRecordDistantStatement.release(_stmt);
    }
  }

  @Override
  public void deleteSetting(String settingKey) {
    final SupportSQLiteStatement _stmt = __deleteSettingStatement.acquire();
    __db.beginTransaction();
    try {
      // A null key is bound as NULL and matches no row, so no setting is removed.
      if (settingKey == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, settingKey);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteSettingStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAllSettings() {
    final SupportSQLiteStatement _stmt = __deleteAllSettingsStatement.acquire();
    __db.beginTransaction();
    try {
      // Clears every setting. A LiveData from getSettings then recomputes and emits an empty list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAllSettingsStatement.release(_stmt);
    }
  }

  /**
   * Runs the query directly, with no transaction. The result is read from column 0 of the first
   * row only.
   */
  @Override
  public int getSettingValue(String settingKey) {
    final String _sql = "select value from settings where settings.`key` = ?";
    // The query object comes from a shared pool, sized here for one argument. It goes back to the
    // pool in finally, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (settingKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, settingKey);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An empty cursor (no such key) yields 0 rather than null or an exception.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The pooled query is acquired once per returned LiveData and reused by every recompute. It is
   * released only in finalize, when the ComputableLiveData itself is garbage collected.
   */
  @Override
  public LiveData<List<NpvrRecordEntity>> getRecords() {
    final String _sql = "select * from npvr_record order by begin_timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<NpvrRecordEntity>>() {
      // Created on the first compute rather than up front, so tracking starts only once the
      // LiveData is first computed.
      private Observer _observer;

      @Override
      protected List<NpvrRecordEntity> compute() {
        if (_observer == null) {
          // Watches only npvr_record. Calling invalidate() schedules another compute, which
          // re-runs the query and posts the new list.
          _observer = new Observer("npvr_record") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds the observer weakly, so it does not keep this LiveData alive; once
          // the LiveData is collected, its observer can go too.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indices are resolved by column name on each compute, so the column order of select *
          // does not matter. A missing column makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfRecordingId = _cursor.getColumnIndexOrThrow("recording_id");
          final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epg_id");
          final int _cursorIndexOfDiffusionId = _cursor.getColumnIndexOrThrow("diffusion_id");
          final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfShortSynopsis = _cursor.getColumnIndexOrThrow("short_synopsis");
          final int _cursorIndexOfLongSynopsis = _cursor.getColumnIndexOrThrow("long_synopsis");
          final int _cursorIndexOfUrlImage = _cursor.getColumnIndexOrThrow("url_image");
          final int _cursorIndexOfBeginTimestamp = _cursor.getColumnIndexOrThrow("begin_timestamp");
          final int _cursorIndexOfEndTimestamp = _cursor.getColumnIndexOrThrow("end_timestamp");
          final int _cursorIndexOfNpvrStreamData = _cursor.getColumnIndexOrThrow("npvr_stream_data");
          final int _cursorIndexOfRecordingState = _cursor.getColumnIndexOrThrow("recording_state");
          final int _cursorIndexOfRecordingStatus = _cursor.getColumnIndexOrThrow("recording_status");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          // The list is sized to the cursor's row count, so an empty table yields an empty list,
          // not null.
          final List<NpvrRecordEntity> _result = new ArrayList<NpvrRecordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NpvrRecordEntity _item;
            final String _tmpRecordingId;
            _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
            final String _tmpEpgId;
            _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            final String _tmpDiffusionId;
            _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
            final String _tmpServiceId;
            _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpShortSynopsis;
            _tmpShortSynopsis = _cursor.getString(_cursorIndexOfShortSynopsis);
            final String _tmpLongSynopsis;
            _tmpLongSynopsis = _cursor.getString(_cursorIndexOfLongSynopsis);
            final String _tmpUrlImage;
            _tmpUrlImage = _cursor.getString(_cursorIndexOfUrlImage);
            final long _tmpBeginTimestamp;
            _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final String _tmp;
            // The raw JSON text is read here and decoded with NpvrTypeConverters.fromJson when the
            // entity is filled in.
            _tmp = _cursor.getString(_cursorIndexOfNpvrStreamData);
            final String _tmpRecordingState;
            _tmpRecordingState = _cursor.getString(_cursorIndexOfRecordingState);
            final String _tmpRecordingStatus;
            _tmpRecordingStatus = _cursor.getString(_cursorIndexOfRecordingStatus);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            // The entity is built with its no-argument constructor and filled through setters, one
            // per column.
            _item = new NpvrRecordEntity();
            _item.setRecordingId(_tmpRecordingId);
            _item.setEpgId(_tmpEpgId);
            _item.setDiffusionId(_tmpDiffusionId);
            _item.setServiceId(_tmpServiceId);
            _item.setTitle(_tmpTitle);
            _item.setShortSynopsis(_tmpShortSynopsis);
            _item.setLongSynopsis(_tmpLongSynopsis);
            _item.setUrlImage(_tmpUrlImage);
            _item.setBeginTimestamp(_tmpBeginTimestamp);
            _item.setEndTimestamp(_tmpEndTimestamp);
            _item.setNpvrStreamData(NpvrTypeConverters.fromJson(_tmp));
            _item.setRecordingState(_tmpRecordingState);
            _item.setRecordingStatus(_tmpRecordingStatus);
            _item.setCategory(_tmpCategory);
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
  public LiveData<List<SettingsEntity>> getSettings() {
    final String _sql = "select * from settings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<SettingsEntity>>() {
      private Observer _observer;

      @Override
      protected List<SettingsEntity> compute() {
        if (_observer == null) {
          // Same lazy, weak registration as getRecords, but watching the settings table.
          _observer = new Observer("settings") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // "key" is looked up as a plain column name. Only the SQL text needs backquotes around
          // it.
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final List<SettingsEntity> _result = new ArrayList<SettingsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SettingsEntity _item;
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            final Integer _tmpValue;
            // The isNull check keeps a NULL value as a null Integer instead of reading it as a
            // number.
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getInt(_cursorIndexOfValue);
            }
            _item = new SettingsEntity();
            _item.setKey(_tmpKey);
            _item.setValue(_tmpValue);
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
  public NpvrRecordEntity findRecord(String channelItemServiceId, String diffusionId) {
    final String _sql = "SELECT * from npvr_record WHERE service_id = ? AND diffusion_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (channelItemServiceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelItemServiceId);
    }
    _argIndex = 2;
    if (diffusionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, diffusionId);
    }
    // Runs directly on the calling thread with no transaction, like getSettingValue.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRecordingId = _cursor.getColumnIndexOrThrow("recording_id");
      final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epg_id");
      final int _cursorIndexOfDiffusionId = _cursor.getColumnIndexOrThrow("diffusion_id");
      final int _cursorIndexOfServiceId = _cursor.getColumnIndexOrThrow("service_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfShortSynopsis = _cursor.getColumnIndexOrThrow("short_synopsis");
      final int _cursorIndexOfLongSynopsis = _cursor.getColumnIndexOrThrow("long_synopsis");
      final int _cursorIndexOfUrlImage = _cursor.getColumnIndexOrThrow("url_image");
      final int _cursorIndexOfBeginTimestamp = _cursor.getColumnIndexOrThrow("begin_timestamp");
      final int _cursorIndexOfEndTimestamp = _cursor.getColumnIndexOrThrow("end_timestamp");
      final int _cursorIndexOfNpvrStreamData = _cursor.getColumnIndexOrThrow("npvr_stream_data");
      final int _cursorIndexOfRecordingState = _cursor.getColumnIndexOrThrow("recording_state");
      final int _cursorIndexOfRecordingStatus = _cursor.getColumnIndexOrThrow("recording_status");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final NpvrRecordEntity _result;
      // Only the first row is mapped. An empty cursor gives null, which is the documented no-match
      // result.
      if(_cursor.moveToFirst()) {
        final String _tmpRecordingId;
        _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        final String _tmpDiffusionId;
        _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
        final String _tmpServiceId;
        _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpShortSynopsis;
        _tmpShortSynopsis = _cursor.getString(_cursorIndexOfShortSynopsis);
        final String _tmpLongSynopsis;
        _tmpLongSynopsis = _cursor.getString(_cursorIndexOfLongSynopsis);
        final String _tmpUrlImage;
        _tmpUrlImage = _cursor.getString(_cursorIndexOfUrlImage);
        final long _tmpBeginTimestamp;
        _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
        final long _tmpEndTimestamp;
        _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfNpvrStreamData);
        final String _tmpRecordingState;
        _tmpRecordingState = _cursor.getString(_cursorIndexOfRecordingState);
        final String _tmpRecordingStatus;
        _tmpRecordingStatus = _cursor.getString(_cursorIndexOfRecordingStatus);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result = new NpvrRecordEntity();
        _result.setRecordingId(_tmpRecordingId);
        _result.setEpgId(_tmpEpgId);
        _result.setDiffusionId(_tmpDiffusionId);
        _result.setServiceId(_tmpServiceId);
        _result.setTitle(_tmpTitle);
        _result.setShortSynopsis(_tmpShortSynopsis);
        _result.setLongSynopsis(_tmpLongSynopsis);
        _result.setUrlImage(_tmpUrlImage);
        _result.setBeginTimestamp(_tmpBeginTimestamp);
        _result.setEndTimestamp(_tmpEndTimestamp);
        // Decodes the stored JSON back into the stream-data object, mirroring the toJson call in
        // the insertion adapter.
        _result.setNpvrStreamData(NpvrTypeConverters.fromJson(_tmp));
        _result.setRecordingState(_tmpRecordingState);
        _result.setRecordingStatus(_tmpRecordingStatus);
        _result.setCategory(_tmpCategory);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the query returns to the pool, whether mapping succeeded
      // or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
