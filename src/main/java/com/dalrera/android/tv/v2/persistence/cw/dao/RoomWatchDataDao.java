/*
 * Stores and reads per-profile playback progress in the continue_watching table, and the last
 * chosen audio and caption tracks in audio_track and caption_track, all through one RoomDatabase.
 * The constructor builds three insert adapters and six reusable delete statements once; every
 * write then runs inside a transaction begun and ended on that database. Reads acquire a pooled
 * query, bind the arguments by position, map each cursor row back into an entity through its
 * setters, and close the cursor and release the query in a finally block. Content objects cross
 * the boundary as text through SerializableConverter, and dates as Long values through
 * DateConverter, in both directions.
 */
package com.dalrera.android.tv.v2.persistence.cw.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import app.tv.converter.DateConverter;
import app.tv.converter.SerializableConverter;

import com.dalrera.android.tv.v2.persistence.cw.entity.AudioTrack;
import com.dalrera.android.tv.v2.persistence.cw.entity.CaptionTrack;
import com.dalrera.android.tv.v2.persistence.cw.entity.ContinueWatching;

import java.util.ArrayList;
import java.util.List;

/**
 * All work goes through the RoomDatabase given to the constructor. The adapters and shared
 * statements below are built once per instance and reused by every call, so nothing is recompiled
 * per call.
 */
public class RoomWatchDataDao implements ContinueWatchingDao {
  /**
   * Database used for every query and transaction. Each adapter and shared statement below is also
   * created against this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Writes a ContinueWatching through the 13-parameter INSERT OR REPLACE into continue_watching,
   * binding values by position.
   */
  private final EntityInsertionAdapter<ContinueWatching> __insertionAdapterOfContinueWatching;

  /**
   * Audio and caption adapters share the same six-column layout and differ only in the target
   * table.
   */
  private final EntityInsertionAdapter<AudioTrack> __insertionAdapterOfAudioTrack;

  private final EntityInsertionAdapter<CaptionTrack> __insertionAdapterOfCaptionTrack;

  /**
   * Shared delete statements are compiled once and handed out by acquire(). Each caller gives the
   * statement back with release() once it is finished, so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySerie;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySeason;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByContent;

  /**
   * The three delete-all statements take no parameters and ignore profile, clearing their whole
   * table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllContinueWatching;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAudioTracks;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCaptionTracks;

  public RoomWatchDataDao(RoomDatabase __db) {
    this.__db = __db;
    __insertionAdapterOfContinueWatching = new EntityInsertionAdapter<ContinueWatching>(__db) {
      @Override
      public void bind(SupportSQLiteStatement _stmt, ContinueWatching value) {
        // Parameter indexes 1 to 13 follow the column order listed in createQuery below. Adding or
        // moving a column means changing both together, or values land in the wrong columns.
        // Nullable strings bind as SQL NULL rather than passing null to bindString.
        if (value.getContentId() == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, value.getContentId());
        }
        if (value.getProfile() == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, value.getProfile());
        }
        if (value.getContentType() == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindString(3, value.getContentType());
        }
        // The content object is stored as the string produced by SerializableConverter, and the
        // reads reverse this with deserialize, so both directions have to agree on the format. A
        // null result stores NULL.
        final String _tmp = SerializableConverter.serialize(value.getContent());
        if (_tmp == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindString(4, _tmp);
        }
        if (value.getName() == null) {
          _stmt.bindNull(5);
        } else {
          _stmt.bindString(5, value.getName());
        }
        if (value.getDescription() == null) {
          _stmt.bindNull(6);
        } else {
          _stmt.bindString(6, value.getDescription());
        }
        // Episode and season numbers bind as integers with no null branch, so these columns always
        // receive a number.
        _stmt.bindLong(7, value.getEpisodeNumber());
        if (value.getSeasonId() == null) {
          _stmt.bindNull(8);
        } else {
          _stmt.bindString(8, value.getSeasonId());
        }
        _stmt.bindLong(9, value.getSeasonNumber());
        if (value.getSerieId() == null) {
          _stmt.bindNull(10);
        } else {
          _stmt.bindString(10, value.getSerieId());
        }
        // Position and duration are stored exactly as the entity holds them, with no unit
        // conversion. For example, 90000 and 2700000 are written as 90000 and 2700000.
        _stmt.bindLong(11, value.getPositionMs());
        _stmt.bindLong(12, value.getDurationMs());
        // lastUpdate becomes a Long through DateConverter, and a null result stores NULL, which
        // the reads turn back into a null date. Every ordered query sorts on this column, so it
        // decides which row counts as the latest.
        final Long _tmp_1 = DateConverter.toTimestamp(value.getLastUpdate());
        if (_tmp_1 == null) {
          _stmt.bindNull(13);
        } else {
          _stmt.bindLong(13, _tmp_1);
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing primary or unique key is removed
        // and the new row inserted. Saving progress for the same key again therefore overwrites it
        // instead of throwing a constraint error.
        final String _query = "INSERT OR REPLACE INTO `continue_watching`(`contentId`,`profile`,`contentType`,`contentObject`,`name`,`description`,`episodeNumber`,`seasonId`,`seasonNumber`,`serieId`,`positionMs`,`durationMs`,`lastUpdate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        return _query;
      }
    };
    __insertionAdapterOfAudioTrack = new EntityInsertionAdapter<AudioTrack>(__db) {
      @Override
      public void bind(SupportSQLiteStatement _stmt, AudioTrack value) {
        // Same null handling as the progress adapter, with six parameters in the column order of
        // the audio_track INSERT below.
        if (value.getContentId() == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, value.getContentId());
        }
        if (value.getProfile() == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, value.getProfile());
        }
        if (value.getSeasonId() == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindString(3, value.getSeasonId());
        }
        if (value.getSerieId() == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindString(4, value.getSerieId());
        }
        // The entity's name goes into the trackName column. The read side maps trackName back
        // through setName, so the two stay symmetric.
        if (value.getName() == null) {
          _stmt.bindNull(5);
        } else {
          _stmt.bindString(5, value.getName());
        }
        // A null date stores NULL. Such rows sort after dated ones in the descending reads.
        final Long _tmp = DateConverter.toTimestamp(value.getLastUpdate());
        if (_tmp == null) {
          _stmt.bindNull(6);
        } else {
          _stmt.bindLong(6, _tmp);
        }
      }

      @Override
      public String createQuery() {
        // A conflicting key replaces the earlier track choice instead of failing the insert.
        final String _query = "INSERT OR REPLACE INTO `audio_track`(`contentId`,`profile`,`seasonId`,`serieId`,`trackName`,`lastUpdate`) VALUES (?,?,?,?,?,?)";
        return _query;
      }
    };
    __insertionAdapterOfCaptionTrack = new EntityInsertionAdapter<CaptionTrack>(__db) {
      @Override
      public void bind(SupportSQLiteStatement _stmt, CaptionTrack value) {
        // Mirror of the audio adapter, writing to caption_track with the same six positional
        // parameters.
        if (value.getContentId() == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, value.getContentId());
        }
        if (value.getProfile() == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, value.getProfile());
        }
        if (value.getSeasonId() == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindString(3, value.getSeasonId());
        }
        if (value.getSerieId() == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindString(4, value.getSerieId());
        }
        // As with audio, the entity's name is stored under trackName.
        if (value.getName() == null) {
          _stmt.bindNull(5);
        } else {
          _stmt.bindString(5, value.getName());
        }
        final Long _tmp = DateConverter.toTimestamp(value.getLastUpdate());
        if (_tmp == null) {
          _stmt.bindNull(6);
        } else {
          _stmt.bindLong(6, _tmp);
        }
      }

      @Override
      public String createQuery() {
        // Conflicts replace the stored caption choice.
        final String _query = "INSERT OR REPLACE INTO `caption_track`(`contentId`,`profile`,`seasonId`,`serieId`,`trackName`,`lastUpdate`) VALUES (?,?,?,?,?,?)";
        return _query;
      }
    };
    // Removes one profile's progress rows for a whole series. Parameter 1 is the profile and
    // parameter 2 the series id, matching the bind order in deleteContinueWatchingBySerieId.
    __preparedStmtOfDeleteBySerie = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from continue_watching where profile = ? and serieId = ?";
        return _query;
      }
    };
    // Same shape as the series delete, with seasonId as the second parameter.
    __preparedStmtOfDeleteBySeason = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from continue_watching where profile = ? and seasonId = ?";
        return _query;
      }
    };
    // Removes the single profile and content pair, with the same parameter order.
    __preparedStmtOfDeleteByContent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from continue_watching where profile = ? and contentId = ?";
        return _query;
      }
    };
    // Clears progress for every profile at once.
    __preparedStmtOfDeleteAllContinueWatching = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from continue_watching";
        return _query;
      }
    };
    // Clears all stored audio track choices for every profile.
    __preparedStmtOfDeleteAllAudioTracks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from audio_track";
        return _query;
      }
    };
    // Clears all stored caption track choices for every profile.
    __preparedStmtOfDeleteAllCaptionTracks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from caption_track";
        return _query;
      }
    };
  }

  @Override
  public List<ContinueWatching> getContinueWatchingByProfile(final String profile) {
    // Newest first. SQLite sorts NULL below any value, so rows with a null lastUpdate come last in
    // descending order.
    final String _sql = "select * from continue_watching where profile = ? order by lastUpdate DESC";
    // acquire takes a pooled query sized for one argument. It has to be released, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null profile binds NULL, and profile = NULL is never true in SQL, so the result is then an
    // empty list rather than the rows that have no profile.
    if (profile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profile);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name, so the mapping holds whatever order select *
      // returns. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("contentObject");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfEpisodeNumber = _cursor.getColumnIndexOrThrow("episodeNumber");
      final int _cursorIndexOfSeasonId = _cursor.getColumnIndexOrThrow("seasonId");
      final int _cursorIndexOfSeasonNumber = _cursor.getColumnIndexOrThrow("seasonNumber");
      final int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
      final int _cursorIndexOfPositionMs = _cursor.getColumnIndexOrThrow("positionMs");
      final int _cursorIndexOfDurationMs = _cursor.getColumnIndexOrThrow("durationMs");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      // The list is presized from the row count. An empty cursor gives an empty list, never null.
      final List<ContinueWatching> _result = new ArrayList<ContinueWatching>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContinueWatching _item;
        _item = new ContinueWatching();
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        _item.setProfile(_tmpProfile);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        _item.setContentType(_tmpContentType);
        final String _tmp;
        // deserialize receives whatever text the column holds, including null when contentObject
        // was stored as NULL.
        _tmp = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(SerializableConverter.deserialize(_tmp));
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final int _tmpEpisodeNumber;
        // getInt has no null check here. The column is treated as always holding a number, as the
        // insert always binds one.
        _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber);
        _item.setEpisodeNumber(_tmpEpisodeNumber);
        final String _tmpSeasonId;
        _tmpSeasonId = _cursor.getString(_cursorIndexOfSeasonId);
        _item.setSeasonId(_tmpSeasonId);
        final int _tmpSeasonNumber;
        _tmpSeasonNumber = _cursor.getInt(_cursorIndexOfSeasonNumber);
        _item.setSeasonNumber(_tmpSeasonNumber);
        final String _tmpSerieId;
        _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
        _item.setSerieId(_tmpSerieId);
        final long _tmpPositionMs;
        _tmpPositionMs = _cursor.getLong(_cursorIndexOfPositionMs);
        _item.setPositionMs(_tmpPositionMs);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        _item.setDurationMs(_tmpDurationMs);
        final Long _tmp_1;
        // isNull is checked first because a primitive getLong cannot express a missing value. A
        // null is handed to DateConverter.toDate unchanged.
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _item.setLastUpdate(DateConverter.toDate(_tmp_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ContinueWatching getContinueWatchingByContentId(final String profile,
      final String contentId) {
    // No ordering and no limit. If several rows match, only the first one the cursor returns is
    // mapped.
    final String _sql = "select * from continue_watching where profile = ? and contentId = ?";
    // Two arguments are bound: profile at index 1, contentId at index 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (profile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profile);
    }
    _argIndex = 2;
    // A null contentId, like a null profile, matches no row, so the method returns null.
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("contentObject");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfEpisodeNumber = _cursor.getColumnIndexOrThrow("episodeNumber");
      final int _cursorIndexOfSeasonId = _cursor.getColumnIndexOrThrow("seasonId");
      final int _cursorIndexOfSeasonNumber = _cursor.getColumnIndexOrThrow("seasonNumber");
      final int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
      final int _cursorIndexOfPositionMs = _cursor.getColumnIndexOrThrow("positionMs");
      final int _cursorIndexOfDurationMs = _cursor.getColumnIndexOrThrow("durationMs");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final ContinueWatching _result;
      // moveToFirst returns false when nothing matched, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new ContinueWatching();
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _result.setContentId(_tmpContentId);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        _result.setProfile(_tmpProfile);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        _result.setContentType(_tmpContentType);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(SerializableConverter.deserialize(_tmp));
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final int _tmpEpisodeNumber;
        _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber);
        _result.setEpisodeNumber(_tmpEpisodeNumber);
        final String _tmpSeasonId;
        _tmpSeasonId = _cursor.getString(_cursorIndexOfSeasonId);
        _result.setSeasonId(_tmpSeasonId);
        final int _tmpSeasonNumber;
        _tmpSeasonNumber = _cursor.getInt(_cursorIndexOfSeasonNumber);
        _result.setSeasonNumber(_tmpSeasonNumber);
        final String _tmpSerieId;
        _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
        _result.setSerieId(_tmpSerieId);
        final long _tmpPositionMs;
        _tmpPositionMs = _cursor.getLong(_cursorIndexOfPositionMs);
        _result.setPositionMs(_tmpPositionMs);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        _result.setDurationMs(_tmpDurationMs);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _result.setLastUpdate(DateConverter.toDate(_tmp_1));
      } else {
        // Callers receive null when this profile has no saved progress for the content.
        _result = null;
      }
      return _result;
    } finally {
      // The cleanup order is to close the cursor first, then put the query back in the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertContinueWatching(final ContinueWatching continueWatching) {
    // setTransactionSuccessful is reached only if insert returns normally. If insert throws,
    // endTransaction in the finally block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfContinueWatching.insert(continueWatching);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertContinueWatchingList(final List<ContinueWatching> continueWatchings) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any item rolls back every
      // item. An empty list commits without writing rows.
      __insertionAdapterOfContinueWatching.insert(continueWatchings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteContinueWatchingBySerieId(final String profile, final String serieId) {
    // The shared statement is acquired before the transaction starts and released after it ends,
    // in the finally block, so it is returned even if binding or execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySerie.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Null arguments bind NULL. Since equality with NULL never holds, a null profile or serieId
      // deletes nothing.
      if (profile == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, profile);
      }
      _argIndex = 2;
      if (serieId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, serieId);
      }
      // The deleted-row count is discarded, so callers cannot tell whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the statement to its holder so the next series delete can reuse the compiled SQL.
      __preparedStmtOfDeleteBySerie.release(_stmt);
    }
  }

  @Override
  public void deleteContinueWatchingBySeasonId(final String profile, final String seasonId) {
    // Same flow as the series delete, matching seasonId. For example, profile p1 and season s2
    // removes only p1's rows for s2 and leaves other profiles' rows for s2.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySeason.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (profile == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, profile);
      }
      _argIndex = 2;
      if (seasonId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, seasonId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySeason.release(_stmt);
    }
  }

  @Override
  public void deleteContinueWatchingByContentId(final String profile, final String contentId) {
    // Same flow again, keyed on contentId. It removes at most the rows for that one item under
    // that profile.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByContent.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (profile == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, profile);
      }
      _argIndex = 2;
      if (contentId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, contentId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByContent.release(_stmt);
    }
  }

  @Override
  public void deleteAllContinueWatching() {
    // Wipes progress for all profiles, inside a transaction like the other writes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllContinueWatching.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllContinueWatching.release(_stmt);
    }
  }

  @Override
  public void deleteAllCaptionTracks() {
    // Removes every stored caption choice, for all profiles and all content levels.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCaptionTracks.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCaptionTracks.release(_stmt);
    }
  }

  @Override
  public void deleteAllAudioTracks() {
    // Removes every stored audio choice, for all profiles and all content levels.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAudioTracks.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAudioTracks.release(_stmt);
    }
  }

  @Override
  public ContinueWatching getLastContinueWatchingBySeason(final String profile,
      final String seasonId) {
    // Descending lastUpdate with limit 1 picks the most recently saved row of the season. For
    // example, episodes updated at 100 and 250 return the one at 250.
    final String _sql = "select * from continue_watching where profile = ? and seasonId = ? order by lastUpdate DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (profile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profile);
    }
    _argIndex = 2;
    // A null seasonId binds NULL and matches nothing, so the method returns null.
    if (seasonId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, seasonId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("contentObject");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfEpisodeNumber = _cursor.getColumnIndexOrThrow("episodeNumber");
      final int _cursorIndexOfSeasonId = _cursor.getColumnIndexOrThrow("seasonId");
      final int _cursorIndexOfSeasonNumber = _cursor.getColumnIndexOrThrow("seasonNumber");
      final int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
      final int _cursorIndexOfPositionMs = _cursor.getColumnIndexOrThrow("positionMs");
      final int _cursorIndexOfDurationMs = _cursor.getColumnIndexOrThrow("durationMs");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final ContinueWatching _result;
      // A season with no saved progress for this profile yields null.
      if(_cursor.moveToFirst()) {
        _result = new ContinueWatching();
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _result.setContentId(_tmpContentId);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        _result.setProfile(_tmpProfile);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        _result.setContentType(_tmpContentType);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(SerializableConverter.deserialize(_tmp));
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final int _tmpEpisodeNumber;
        _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber);
        _result.setEpisodeNumber(_tmpEpisodeNumber);
        final String _tmpSeasonId;
        _tmpSeasonId = _cursor.getString(_cursorIndexOfSeasonId);
        _result.setSeasonId(_tmpSeasonId);
        final int _tmpSeasonNumber;
        _tmpSeasonNumber = _cursor.getInt(_cursorIndexOfSeasonNumber);
        _result.setSeasonNumber(_tmpSeasonNumber);
        final String _tmpSerieId;
        _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
        _result.setSerieId(_tmpSerieId);
        final long _tmpPositionMs;
        _tmpPositionMs = _cursor.getLong(_cursorIndexOfPositionMs);
        _result.setPositionMs(_tmpPositionMs);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        _result.setDurationMs(_tmpDurationMs);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _result.setLastUpdate(DateConverter.toDate(_tmp_1));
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
  public ContinueWatching getLastContinueWatchingBySerie(final String profile,
      final String serieId) {
    // Same selection as the season lookup, across a whole series. The newest row may belong to any
    // season of it.
    final String _sql = "select * from continue_watching where profile = ? and serieId = ? order by lastUpdate DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (profile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profile);
    }
    _argIndex = 2;
    if (serieId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serieId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("contentObject");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfEpisodeNumber = _cursor.getColumnIndexOrThrow("episodeNumber");
      final int _cursorIndexOfSeasonId = _cursor.getColumnIndexOrThrow("seasonId");
      final int _cursorIndexOfSeasonNumber = _cursor.getColumnIndexOrThrow("seasonNumber");
      final int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
      final int _cursorIndexOfPositionMs = _cursor.getColumnIndexOrThrow("positionMs");
      final int _cursorIndexOfDurationMs = _cursor.getColumnIndexOrThrow("durationMs");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final ContinueWatching _result;
      // Only the single limited row is mapped. No match gives null.
      if(_cursor.moveToFirst()) {
        _result = new ContinueWatching();
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _result.setContentId(_tmpContentId);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        _result.setProfile(_tmpProfile);
        final String _tmpContentType;
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
        _result.setContentType(_tmpContentType);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(SerializableConverter.deserialize(_tmp));
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final int _tmpEpisodeNumber;
        _tmpEpisodeNumber = _cursor.getInt(_cursorIndexOfEpisodeNumber);
        _result.setEpisodeNumber(_tmpEpisodeNumber);
        final String _tmpSeasonId;
        _tmpSeasonId = _cursor.getString(_cursorIndexOfSeasonId);
        _result.setSeasonId(_tmpSeasonId);
        final int _tmpSeasonNumber;
        _tmpSeasonNumber = _cursor.getInt(_cursorIndexOfSeasonNumber);
        _result.setSeasonNumber(_tmpSeasonNumber);
        final String _tmpSerieId;
        _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
        _result.setSerieId(_tmpSerieId);
        final long _tmpPositionMs;
        _tmpPositionMs = _cursor.getLong(_cursorIndexOfPositionMs);
        _result.setPositionMs(_tmpPositionMs);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        _result.setDurationMs(_tmpDurationMs);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _result.setLastUpdate(DateConverter.toDate(_tmp_1));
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
  public void insertAudioTrack(final AudioTrack audioTrack) {
    // Single-row write in its own transaction. A repeated key replaces the earlier choice through
    // the adapter's OR REPLACE.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioTrack.insert(audioTrack);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCaptionTrack(final CaptionTrack captionTrack) {
    // Same transaction pattern as the audio insert, targeting caption_track.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCaptionTrack.insert(captionTrack);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AudioTrack getAudioTrack(final String profile, final String id) {
    // The single id is compared against contentId, seasonId and serieId. A track saved at series
    // level is found when asking with the series id, and one saved per item when asking with the
    // content id. The newest match across all three wins.
    final String _sql = "select * from audio_track where profile = ? and (contentId = ? or seasonId = ? or serieId = ?) order by lastUpdate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (profile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profile);
    }
    _argIndex = 2;
    // The same id is bound to parameters 2, 3 and 4, one for each column in the OR group. A null
    // id matches none of them.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 3;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 4;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final int _cursorIndexOfSeasonId = _cursor.getColumnIndexOrThrow("seasonId");
      final int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
      final int _cursorIndexOfTrackName = _cursor.getColumnIndexOrThrow("trackName");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final AudioTrack _result;
      // The query has no limit, but only the first row, which is the newest by lastUpdate, is
      // mapped. Any further matches are left unread.
      if(_cursor.moveToFirst()) {
        _result = new AudioTrack();
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _result.setContentId(_tmpContentId);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        _result.setProfile(_tmpProfile);
        final String _tmpSeasonId;
        _tmpSeasonId = _cursor.getString(_cursorIndexOfSeasonId);
        _result.setSeasonId(_tmpSeasonId);
        final String _tmpSerieId;
        _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
        _result.setSerieId(_tmpSerieId);
        final String _tmpName;
        // trackName feeds setName, the reverse of the insert binding.
        _tmpName = _cursor.getString(_cursorIndexOfTrackName);
        _result.setName(_tmpName);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        // A NULL lastUpdate reaches DateConverter.toDate as null.
        _result.setLastUpdate(DateConverter.toDate(_tmp));
      } else {
        // No stored audio choice for this profile and id gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CaptionTrack getCaptionTrack(final String profile, final String id) {
    // Same three-way id match as getAudioTrack, against caption_track.
    final String _sql = "select * from caption_track where profile = ? and (contentId = ? or seasonId = ? or serieId = ?) order by lastUpdate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (profile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profile);
    }
    _argIndex = 2;
    // The id fills parameters 2 to 4 exactly as in the audio lookup.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 3;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 4;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfProfile = _cursor.getColumnIndexOrThrow("profile");
      final int _cursorIndexOfSeasonId = _cursor.getColumnIndexOrThrow("seasonId");
      final int _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId");
      final int _cursorIndexOfTrackName = _cursor.getColumnIndexOrThrow("trackName");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastUpdate");
      final CaptionTrack _result;
      // Only the newest matching row is mapped. Null is returned when nothing matched.
      if(_cursor.moveToFirst()) {
        _result = new CaptionTrack();
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        _result.setContentId(_tmpContentId);
        final String _tmpProfile;
        _tmpProfile = _cursor.getString(_cursorIndexOfProfile);
        _result.setProfile(_tmpProfile);
        final String _tmpSeasonId;
        _tmpSeasonId = _cursor.getString(_cursorIndexOfSeasonId);
        _result.setSeasonId(_tmpSeasonId);
        final String _tmpSerieId;
        _tmpSerieId = _cursor.getString(_cursorIndexOfSerieId);
        _result.setSerieId(_tmpSerieId);
        final String _tmpName;
        // The stored trackName becomes the entity's name.
        _tmpName = _cursor.getString(_cursorIndexOfTrackName);
        _result.setName(_tmpName);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _result.setLastUpdate(DateConverter.toDate(_tmp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is returned to the pool after the cursor is closed, on both normal and
      // exceptional exit.
      _statement.release();
    }
  }
}
