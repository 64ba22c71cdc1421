/*
 * Concrete Room database for the continue-watching schema at version 11. createOpenHelper wires a
 * RoomOpenHelper delegate that creates or drops the three tables, passes create and open events on
 * to registered callbacks, and after a migration checks that each table matches the expected
 * columns. The invalidation tracker watches the same three tables, clearAllTables empties them in
 * one transaction, and getDao lazily creates one shared RoomWatchDataDao.
 */
package com.dalrera.android.tv.v2.persistence.cw;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dalrera.android.tv.v2.persistence.cw.dao.ContinueWatchingDao;
import com.dalrera.android.tv.v2.persistence.cw.dao.RoomWatchDataDao;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class ContinueWatchingDatabase_Impl extends ContinueWatchingDatabase {
  // Volatile so that a DAO published by one thread inside the synchronized block is seen fully
  // built by threads that read it without the lock.
  private volatile ContinueWatchingDao _dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version given to the delegate must agree with the @Database version of
    // ContinueWatchingDatabase; both are 11.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // contentId alone is the primary key, so at most one row exists per content id, whatever
        // the profile.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `continue_watching` (`contentId` TEXT NOT NULL, `profile` TEXT, `contentType` TEXT, `contentObject` TEXT, `name` TEXT, `description` TEXT, `episodeNumber` INTEGER NOT NULL, `seasonId` TEXT, `seasonNumber` INTEGER NOT NULL, `serieId` TEXT, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `lastUpdate` INTEGER, PRIMARY KEY(`contentId`))");
        // The track tables key on profile, content, season and series together, so each profile
        // keeps its own track per content; all four key columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `audio_track` (`contentId` TEXT NOT NULL, `profile` TEXT NOT NULL, `seasonId` TEXT NOT NULL, `serieId` TEXT NOT NULL, `trackName` TEXT, `lastUpdate` INTEGER, PRIMARY KEY(`profile`, `contentId`, `seasonId`, `serieId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `caption_track` (`contentId` TEXT NOT NULL, `profile` TEXT NOT NULL, `seasonId` TEXT NOT NULL, `serieId` TEXT NOT NULL, `trackName` TEXT, `lastUpdate` INTEGER, PRIMARY KEY(`profile`, `contentId`, `seasonId`, `serieId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The value stored here is the same literal passed to RoomOpenHelper below, so the two
        // must change together with the schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3e22096af4091063b397797f4eb427c1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes only the three data tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `continue_watching`");
        _db.execSQL("DROP TABLE IF EXISTS `audio_track`");
        _db.execSQL("DROP TABLE IF EXISTS `caption_track`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the database builder and is null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is set up, since the tracker
        // and later queries reach it through this instance.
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
        // Capacity matches the 13 columns of continue_watching; each Column gives name, SQL type,
        // NOT NULL flag and position in the primary key (0 when not part of it).
        final HashMap<String, TableInfo.Column> _columnsContinueWatching = new HashMap<String, TableInfo.Column>(13);
        _columnsContinueWatching.put("contentId", new TableInfo.Column("contentId", "TEXT", true, 1));
        _columnsContinueWatching.put("profile", new TableInfo.Column("profile", "TEXT", false, 0));
        _columnsContinueWatching.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0));
        _columnsContinueWatching.put("contentObject", new TableInfo.Column("contentObject", "TEXT", false, 0));
        _columnsContinueWatching.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsContinueWatching.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsContinueWatching.put("episodeNumber", new TableInfo.Column("episodeNumber", "INTEGER", true, 0));
        _columnsContinueWatching.put("seasonId", new TableInfo.Column("seasonId", "TEXT", false, 0));
        _columnsContinueWatching.put("seasonNumber", new TableInfo.Column("seasonNumber", "INTEGER", true, 0));
        _columnsContinueWatching.put("serieId", new TableInfo.Column("serieId", "TEXT", false, 0));
        _columnsContinueWatching.put("positionMs", new TableInfo.Column("positionMs", "INTEGER", true, 0));
        _columnsContinueWatching.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", true, 0));
        _columnsContinueWatching.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContinueWatching = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContinueWatching = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContinueWatching = new TableInfo("continue_watching", _columnsContinueWatching, _foreignKeysContinueWatching, _indicesContinueWatching);
        final TableInfo _existingContinueWatching = TableInfo.read(_db, "continue_watching");
        // TableInfo.read describes the table actually on disk; any difference in columns, types,
        // nullability, key order, foreign keys or indices stops the open with this exception
        // instead of running on a mismatched table.
        if (! _infoContinueWatching.equals(_existingContinueWatching)) {
          throw new IllegalStateException("Migration didn't properly handle continue_watching(com.dalrera.android.tv.v2.persistence.cw.entity.ContinueWatchingEntity).\n"
                  + " Expected:\n" + _infoContinueWatching + "\n"
                  + " Found:\n" + _existingContinueWatching);
        }
        final HashMap<String, TableInfo.Column> _columnsAudioTrack = new HashMap<String, TableInfo.Column>(6);
        // Key positions 1 to 4 follow the PRIMARY KEY(profile, contentId, seasonId, serieId) order
        // in createAllTables; changing that order needs matching changes here and in the
        // caption_track check.
        _columnsAudioTrack.put("contentId", new TableInfo.Column("contentId", "TEXT", true, 2));
        _columnsAudioTrack.put("profile", new TableInfo.Column("profile", "TEXT", true, 1));
        _columnsAudioTrack.put("seasonId", new TableInfo.Column("seasonId", "TEXT", true, 3));
        _columnsAudioTrack.put("serieId", new TableInfo.Column("serieId", "TEXT", true, 4));
        _columnsAudioTrack.put("trackName", new TableInfo.Column("trackName", "TEXT", false, 0));
        _columnsAudioTrack.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudioTrack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudioTrack = new TableInfo("audio_track", _columnsAudioTrack, _foreignKeysAudioTrack, _indicesAudioTrack);
        final TableInfo _existingAudioTrack = TableInfo.read(_db, "audio_track");
        if (! _infoAudioTrack.equals(_existingAudioTrack)) {
          throw new IllegalStateException("Migration didn't properly handle audio_track(com.dalrera.android.tv.v2.persistence.cw.entity.AudioTrackEntity).\n"
                  + " Expected:\n" + _infoAudioTrack + "\n"
                  + " Found:\n" + _existingAudioTrack);
        }
        final HashMap<String, TableInfo.Column> _columnsCaptionTrack = new HashMap<String, TableInfo.Column>(6);
        _columnsCaptionTrack.put("contentId", new TableInfo.Column("contentId", "TEXT", true, 2));
        _columnsCaptionTrack.put("profile", new TableInfo.Column("profile", "TEXT", true, 1));
        _columnsCaptionTrack.put("seasonId", new TableInfo.Column("seasonId", "TEXT", true, 3));
        _columnsCaptionTrack.put("serieId", new TableInfo.Column("serieId", "TEXT", true, 4));
        _columnsCaptionTrack.put("trackName", new TableInfo.Column("trackName", "TEXT", false, 0));
        _columnsCaptionTrack.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCaptionTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCaptionTrack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCaptionTrack = new TableInfo("caption_track", _columnsCaptionTrack, _foreignKeysCaptionTrack, _indicesCaptionTrack);
        final TableInfo _existingCaptionTrack = TableInfo.read(_db, "caption_track");
        if (! _infoCaptionTrack.equals(_existingCaptionTrack)) {
          throw new IllegalStateException("Migration didn't properly handle caption_track(com.dalrera.android.tv.v2.persistence.cw.entity.CaptionTrackEntity).\n"
                  + " Expected:\n" + _infoCaptionTrack + "\n"
                  + " Found:\n" + _existingCaptionTrack);
        }
      }
    }, "3e22096af4091063b397797f4eb427c1", "a15a902d15786a153c274600b0afc4ba");
    // The helper's file name is the one given to Room's builder, and _openCallback receives the
    // create, open and migration events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered for any of these table names are notified when their rows change.
    return new InvalidationTracker(this, "continue_watching","audio_track","caption_track");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and the vacuum are blocking work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either all tables are emptied or, on failure,
      // none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `continue_watching`");
      _db.execSQL("DELETE FROM `audio_track`");
      _db.execSQL("DELETE FROM `caption_track`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even when a delete fails; the checkpoint flushes the write-ahead log, and
      // VACUUM, which SQLite refuses inside a transaction, shrinks the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContinueWatchingDao getDao() {
    // The fast path skips locking once the DAO exists; the second check under the lock stops two
    // racing threads from each creating one.
    if (_dao != null) {
      return _dao;
    } else {
      synchronized(this) {
        if(_dao == null) {
          _dao = new RoomWatchDataDao(this);
        }
        return _dao;
      }
    }
  }
}
