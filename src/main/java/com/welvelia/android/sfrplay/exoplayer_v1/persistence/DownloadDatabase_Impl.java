/*
 * Supplies the concrete DownloadDatabase. It builds the SQLite open helper, whose delegate creates
 * the download table, stores a schema identity hash, and after a migration checks that the live
 * table matches the expected columns exactly. When the file is opened, it records the handle,
 * starts change tracking for the download table and runs any registered callbacks. The download
 * DAO is created on first request and shared afterwards. clearAllTables empties the table in a
 * transaction, then checkpoints and compacts the file.
 */
package com.welvelia.android.sfrplay.exoplayer_v1.persistence;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.welvelia.android.sfrplay.exoplayer_v1.persistence.dao.DownloadDao;
import com.welvelia.android.sfrplay.exoplayer_v1.persistence.dao.DownloadDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class DownloadDatabase_Impl extends DownloadDatabase {
  /**
   * Volatile so that the double-checked locking in downloadDao lets other threads see a fully
   * built instance once it is published.
   */
  private volatile DownloadDao _downloadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 3 must match the @Database version. The two hash strings passed after
    // the delegate are the identity hash and the legacy hash, which RoomOpenHelper compares with
    // the one stored in room_master_table when it opens the file.
    final RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The composite primary key (id, profile) allows the same content id once per profile, so
        // inserting the same pair twice conflicts. Columns prefixed stream_ and stream_item_ hold
        // nested stream and item values in the same row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `download` (`id` TEXT NOT NULL, `profile` TEXT NOT NULL, `status` TEXT, `quality` TEXT, `progressInPercent` INTEGER NOT NULL, `estimatedSizeInBytes` INTEGER NOT NULL, `stream_streamUri` TEXT, `stream_streamProtocol` TEXT, `stream_streamProtection` TEXT, `stream_streamType` TEXT, `stream_customData` TEXT, `stream_vastUri` TEXT, `stream_item_id` TEXT, `stream_item_type` TEXT, `stream_item_storeId` TEXT, `stream_item_groupId` TEXT, `stream_item_title` TEXT, `stream_item_subtitle` TEXT, `stream_item_description` TEXT, `stream_item_images` TEXT, `stream_item_providerImages` TEXT, `stream_item_providerName` TEXT, `stream_item_episodeNumber` TEXT, `stream_item_seriesId` TEXT, `stream_item_seriesName` TEXT, `stream_item_seriesLandscapeImageUrl` TEXT, `stream_item_seasonId` TEXT, `stream_item_seasonName` TEXT, `stream_item_seasonLandscapeImageUrl` TEXT, `stream_item_seasonNumber` TEXT, `stream_item_endDate` INTEGER, `stream_item_isKidsContent` INTEGER, PRIMARY KEY(`id`, `profile`))");
        // The master table keeps one row with id 42. INSERT OR REPLACE rewrites that row instead
        // of adding a second one, so the stored hash is always the current one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d370104bd718340e66315e02f0a30ef2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the download table is dropped. room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `download`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // mCallbacks is null when no callback was registered. Otherwise each callback is invoked
        // in list order after the tables exist.
        if (DownloadDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, size = DownloadDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
            DownloadDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored before the invalidation tracker is initialised and before user
        // callbacks run, so both work against the opened database.
        DownloadDatabase_Impl.this.mDatabase = db;
        DownloadDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (DownloadDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, size = DownloadDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
            DownloadDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // Expected schema for the download table. Each column records its type, whether it is NOT
        // NULL, and its primary-key position, where 0 means the column is not part of the key.
        // Here id is key column 1 and profile is key column 2, matching PRIMARY KEY(`id`,
        // `profile`).
        final HashMap<String, TableInfo.Column> _columnsDownload = new HashMap<String, TableInfo.Column>(32);
        _columnsDownload.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDownload.put("profile", new TableInfo.Column("profile", "TEXT", true, 2));
        _columnsDownload.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsDownload.put("quality", new TableInfo.Column("quality", "TEXT", false, 0));
        _columnsDownload.put("progressInPercent", new TableInfo.Column("progressInPercent", "INTEGER", true, 0));
        _columnsDownload.put("estimatedSizeInBytes", new TableInfo.Column("estimatedSizeInBytes", "INTEGER", true, 0));
        _columnsDownload.put("stream_streamUri", new TableInfo.Column("stream_streamUri", "TEXT", false, 0));
        _columnsDownload.put("stream_streamProtocol", new TableInfo.Column("stream_streamProtocol", "TEXT", false, 0));
        _columnsDownload.put("stream_streamProtection", new TableInfo.Column("stream_streamProtection", "TEXT", false, 0));
        _columnsDownload.put("stream_streamType", new TableInfo.Column("stream_streamType", "TEXT", false, 0));
        _columnsDownload.put("stream_customData", new TableInfo.Column("stream_customData", "TEXT", false, 0));
        _columnsDownload.put("stream_vastUri", new TableInfo.Column("stream_vastUri", "TEXT", false, 0));
        _columnsDownload.put("stream_item_id", new TableInfo.Column("stream_item_id", "TEXT", false, 0));
        _columnsDownload.put("stream_item_type", new TableInfo.Column("stream_item_type", "TEXT", false, 0));
        _columnsDownload.put("stream_item_storeId", new TableInfo.Column("stream_item_storeId", "TEXT", false, 0));
        _columnsDownload.put("stream_item_groupId", new TableInfo.Column("stream_item_groupId", "TEXT", false, 0));
        _columnsDownload.put("stream_item_title", new TableInfo.Column("stream_item_title", "TEXT", false, 0));
        _columnsDownload.put("stream_item_subtitle", new TableInfo.Column("stream_item_subtitle", "TEXT", false, 0));
        _columnsDownload.put("stream_item_description", new TableInfo.Column("stream_item_description", "TEXT", false, 0));
        _columnsDownload.put("stream_item_images", new TableInfo.Column("stream_item_images", "TEXT", false, 0));
        _columnsDownload.put("stream_item_providerImages", new TableInfo.Column("stream_item_providerImages", "TEXT", false, 0));
        _columnsDownload.put("stream_item_providerName", new TableInfo.Column("stream_item_providerName", "TEXT", false, 0));
        _columnsDownload.put("stream_item_episodeNumber", new TableInfo.Column("stream_item_episodeNumber", "TEXT", false, 0));
        _columnsDownload.put("stream_item_seriesId", new TableInfo.Column("stream_item_seriesId", "TEXT", false, 0));
        _columnsDownload.put("stream_item_seriesName", new TableInfo.Column("stream_item_seriesName", "TEXT", false, 0));
        _columnsDownload.put("stream_item_seriesLandscapeImageUrl", new TableInfo.Column("stream_item_seriesLandscapeImageUrl", "TEXT", false, 0));
        _columnsDownload.put("stream_item_seasonId", new TableInfo.Column("stream_item_seasonId", "TEXT", false, 0));
        _columnsDownload.put("stream_item_seasonName", new TableInfo.Column("stream_item_seasonName", "TEXT", false, 0));
        _columnsDownload.put("stream_item_seasonLandscapeImageUrl", new TableInfo.Column("stream_item_seasonLandscapeImageUrl", "TEXT", false, 0));
        _columnsDownload.put("stream_item_seasonNumber", new TableInfo.Column("stream_item_seasonNumber", "TEXT", false, 0));
        _columnsDownload.put("stream_item_endDate", new TableInfo.Column("stream_item_endDate", "INTEGER", false, 0));
        _columnsDownload.put("stream_item_isKidsContent", new TableInfo.Column("stream_item_isKidsContent", "INTEGER", false, 0));
        // No foreign keys or indices are expected. Any index that a migration adds to the table
        // would therefore make the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownload = new TableInfo("download", _columnsDownload, _foreignKeysDownload, _indicesDownload);
        final TableInfo _existingDownload = TableInfo.read(db, "download");
        // Any difference in column set, type, nullability, key order, foreign keys or indices
        // aborts opening with a message listing the expected and found schemas, instead of running
        // against a mismatched table.
        if (! _infoDownload.equals(_existingDownload)) {
          throw new IllegalStateException("Migration didn't properly handle download(com.welvelia.android.sfrplay.exoplayer_v1.persistence.entity.DownloadItemEntity).\n"
                  + " Expected:\n" + _infoDownload + "\n"
                  + " Found:\n" + _existingDownload);
        }
      }
    }, "d370104bd718340e66315e02f0a30ef2", "ed691fef7fe8a79509ab0d372d4d1838");
    // The helper configuration carries the context and database name from the Room configuration,
    // plus the delegate-backed callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(openCallback)
        .build();
    // The factory supplied in the configuration decides which helper implementation actually opens
    // the file.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the download table is observed. Writes to it notify observers registered through this
    // tracker.
    return new InvalidationTracker(this, "download");
  }

  @Override
  public void clearAllTables() {
    // Deleting and VACUUM block on disk I/O, so calls from the main thread are rejected up front.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a Room transaction, so the invalidation tracker sees the change when
      // the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `download`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps run in finally, so they happen even if the delete throws. A FULL checkpoint
      // copies WAL content into the main file. The returned cursor is closed at once because only
      // the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It is skipped when an enclosing transaction is
      // still open, for example when this method is called from inside another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DownloadDao downloadDao() {
    // Fast path without locking once the DAO exists.
    if (_downloadDao != null) {
      return _downloadDao;
    } else {
      synchronized(this) {
        // Second check under the lock, so two threads that both pass the first check still create
        // only one DownloadDaoImpl.
        if(_downloadDao == null) {
          _downloadDao = new DownloadDaoImpl(this);
        }
        return _downloadDao;
      }
    }
  }
}
