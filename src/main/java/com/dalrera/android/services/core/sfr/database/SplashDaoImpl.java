/*
 * Implements SplashDao over two tables, splash settings and splash pictures. Writes run inside
 * transactions, either through an insertion adapter built once per table or through shared
 * statements that each call acquires and releases. Reads use pooled RoomSQLiteQuery objects and
 * close the cursor and release the query in finally blocks. The four string lists in the settings
 * are stored as JSON text via StringListConverters and decoded again on read.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;

import java.util.List;

public class SplashDaoImpl implements SplashDao {
    private final RoomDatabase database;
    /**
     * Upsert for settings rows; the bind order must follow the column list in its createQuery.
     */
    private final EntityInsertionAdapter __insertionAdapterOfWsSplashSettingsData;
    /**
     * Upsert for picture rows, with the image written as a blob.
     */
    private final EntityInsertionAdapter __insertionAdapterOfWsSplashPicture;
    /**
     * Shared statements are acquired per call and handed back with release, so each user releases
     * in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteSettings;
    private final SharedSQLiteStatement __preparedStmtOfIncrementSplashRun;
    /**
     * This statement takes one placeholder, bound to the cutoff version on each use; the other two
     * shared statements take none.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeletePicturesBefore;

    public SplashDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfWsSplashSettingsData = new EntityInsertionAdapter<WsSplashSettingsData>(database) {
            @Override
            public String createQuery() {
                // Columns 1 to 6 map to splash_version, the four JSON lists and splash_run. OR
                // REPLACE overwrites a row that conflicts on a unique or primary key.
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_splash_settings`(`splash_version`,`language`,`size`,`orientation`,`images`,`splash_run`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WsSplashSettingsData value) {
                // A null Integer version becomes SQL NULL; any other value is unboxed and bound as
                // a long.
                if (value.getSplashVersion() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getSplashVersion());
                }
                String _tmp;
                // Each of the four lists is turned into JSON text, and a null converter result
                // becomes SQL NULL.
                _tmp = StringListConverters.stringListToJson(value.getLanguage());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                String _tmp_1;
                _tmp_1 = StringListConverters.stringListToJson(value.getSize());
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp_1);
                }
                String _tmp_2;
                _tmp_2 = StringListConverters.stringListToJson(value.getOrientation());
                if (_tmp_2 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_2);
                }
                String _tmp_3;
                _tmp_3 = StringListConverters.stringListToJson(value.getImages());
                if (_tmp_3 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_3);
                }
                // splash_run is bound as a number with no null check.
                stmt.bindLong(6, value.getSplashRun());
            }
        };
        this.__insertionAdapterOfWsSplashPicture = new EntityInsertionAdapter<WsSplashPicture>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_splash_pictures`(`version`,`image_index`,`language`,`orientation`,`image`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WsSplashPicture value) {
                // Version and index are bound directly as numbers; only the two text keys and the
                // image may be NULL.
                stmt.bindLong(1, value.version);
                stmt.bindLong(2, value.index);
                if (value.language == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.language);
                }
                if (value.orientation == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.orientation);
                }
                if (value.image == null) {
                    stmt.bindNull(5);
                } else {
                    // A picture stored with a null image is kept as a row, but countPictures skips
                    // it.
                    stmt.bindBlob(5, value.image);
                }
            }
        };
        this.__preparedStmtOfDeleteSettings = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM dalrera_core_sfr_splash_settings";
                return _query;
            }
        };
        this.__preparedStmtOfIncrementSplashRun = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "UPDATE dalrera_core_sfr_splash_settings SET splash_run=splash_run+1";
                return _query;
            }
        };
        this.__preparedStmtOfDeletePicturesBefore = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM dalrera_core_sfr_splash_pictures WHERE version < ?";
                return _query;
            }
        };
    }

    @Override
    public void insertSettings(WsSplashSettingsData settings) {
        // If the insert throws, the transaction is not marked successful and endTransaction rolls
        // it back.
        database.beginTransaction();
        try {
            __insertionAdapterOfWsSplashSettingsData.insert(settings);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public WsSplashSettingsData getSettings() {
        // Ordering by splash_version descending with LIMIT 1 picks the newest settings row.
        final String _sql = "SELECT * FROM dalrera_core_sfr_splash_settings ORDER BY splash_version DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfSplashVersion = _cursor.getColumnIndexOrThrow("splash_version");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfOrientation = _cursor.getColumnIndexOrThrow("orientation");
            final int _cursorIndexOfImages = _cursor.getColumnIndexOrThrow("images");
            final int _cursorIndexOfSplashRun = _cursor.getColumnIndexOrThrow("splash_run");
            final WsSplashSettingsData _result;
            if (_cursor.moveToFirst()) {
                _result = new WsSplashSettingsData();
                final Integer _tmpSplashVersion;
                // Checked with isNull so that a NULL version stays null instead of reading as 0.
                if (_cursor.isNull(_cursorIndexOfSplashVersion)) {
                    _tmpSplashVersion = null;
                } else {
                    _tmpSplashVersion = _cursor.getInt(_cursorIndexOfSplashVersion);
                }
                _result.setSplashVersion(_tmpSplashVersion);
                final List<String> _tmpLanguage;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfLanguage);
                // Each list column is decoded from JSON, and a NULL column yields a null list.
                _tmpLanguage = StringListConverters.jsonToStringList(_tmp);
                _result.setLanguage(_tmpLanguage);
                final List<String> _tmpSize;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfSize);
                _tmpSize = StringListConverters.jsonToStringList(_tmp_1);
                _result.setSize(_tmpSize);
                final List<String> _tmpOrientation;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfOrientation);
                _tmpOrientation = StringListConverters.jsonToStringList(_tmp_2);
                _result.setOrientation(_tmpOrientation);
                final List<String> _tmpImages;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfImages);
                _tmpImages = StringListConverters.jsonToStringList(_tmp_3);
                _result.setImages(_tmpImages);
                final int _tmpSplashRun;
                _tmpSplashRun = _cursor.getInt(_cursorIndexOfSplashRun);
                _result.setSplashRun(_tmpSplashRun);
            } else {
                // An empty settings table gives null, which the interface marks as nullable.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteSettings() {
        // The statement is taken before the transaction and given back after it ends, even when
        // the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSettings.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            __preparedStmtOfDeleteSettings.release(_stmt);
        }
    }

    @Override
    public void insertPicture(WsSplashPicture picture) {
        database.beginTransaction();
        try {
            __insertionAdapterOfWsSplashPicture.insert(picture);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void incrementSplashRun() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementSplashRun.acquire();
        // The same acquire, transaction and release pattern applies. The UPDATE adds one to
        // splash_run in every settings row, so a stored 2 becomes 3.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            __preparedStmtOfIncrementSplashRun.release(_stmt);
        }
    }

    @Override
    public void deletePicturesBefore(int splashVersion) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePicturesBefore.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            // The cutoff is bound to the only placeholder right before the statement runs,
            // replacing any value bound by an earlier call.
            _stmt.bindLong(_argIndex, splashVersion);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            __preparedStmtOfDeletePicturesBefore.release(_stmt);
        }
    }

    @Override
    public int countPictures(int index, int version, String language, String orientation) {
        final String _sql = "SELECT count(image_index) FROM dalrera_core_sfr_splash_pictures WHERE image_index=? AND version=? AND language=? AND orientation=? AND image NOT NULL LIMIT 1";
        // Four arguments are bound by position: index, version, language and orientation.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, index);
        _argIndex = 2;
        _statement.bindLong(_argIndex, version);
        _argIndex = 3;
        // A null language or orientation binds SQL NULL, and because = never matches NULL, the
        // count is then 0.
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 4;
        if (orientation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, orientation);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _result;
            // count() always yields a single row, so the fallback 0 covers only an empty cursor.
            if (_cursor.moveToFirst()) {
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

    @Override
    public byte[] getPicture(int index, int version, String language, String orientation) {
        // Unlike countPictures there is no image NOT NULL filter, so a null result means either no
        // matching row or a row whose image is NULL.
        final String _sql = "SELECT image FROM dalrera_core_sfr_splash_pictures WHERE image_index=? AND version=? AND language=? AND orientation=? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, index);
        _argIndex = 2;
        _statement.bindLong(_argIndex, version);
        _argIndex = 3;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 4;
        if (orientation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, orientation);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final byte[] _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getBlob(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the pooled query are both released, whether or not reading the blob
            // threw.
            _cursor.close();
            _statement.release();
        }
    }
}
