/*
 * Implements MoreInfoDao over a RoomDatabase. Inserts go through a reusable insertion adapter
 * inside a transaction, and the delete uses a shared statement acquired and released around each
 * call. Reads use pooled RoomSQLiteQuery objects whose cursors are mapped back into MoreInfo. The
 * language list crosses the database boundary as JSON text via StringListConverters in both
 * directions.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.List;

public class MoreInfoDaoImpl implements MoreInfoDao {
    private final RoomDatabase database;
    /**
     * Compiles the insert once and binds each MoreInfo into it; every insertAll call reuses it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfMoreInfo;
    /**
     * A single DELETE statement shared between calls; each use must acquire it and release it
     * afterwards.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public MoreInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfMoreInfo = new EntityInsertionAdapter<MoreInfo>(database) {
            @Override
            public String createQuery() {
                // The placeholder order here must match the bind indexes below, 1 for device
                // through 6 for file. OR REPLACE makes an insert with an existing (device, type)
                // overwrite that row.
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_more_info`(`device`,`type`,`version`,`language`,`languageDefault`,`file`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MoreInfo value) {
                // The MoreInfo constructor never leaves device or type null, so these two bind
                // strings, which may be empty.
                if (value.device == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.device);
                }
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.type);
                }
                if (value.version == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.version);
                }
                String _tmp;
                // The list is stored as JSON text; a null result from the converter becomes SQL
                // NULL.
                _tmp = StringListConverters.stringListToJson(value.language);
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                if (value.languageDefault == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.languageDefault);
                }
                if (value.file == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.file);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM dalrera_core_sfr_more_info";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(List<MoreInfo> moreInfo) {
        // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row of the batch.
        database.beginTransaction();
        try {
            __insertionAdapterOfMoreInfo.insert(moreInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT count(*) FROM dalrera_core_sfr_more_info";
        // Pooled query with no arguments; it is released in the finally block together with the
        // cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _result;
            // count(*) yields one row even on an empty table; the 0 fallback only covers a cursor
            // with no rows.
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
    public void deleteAll() {
        // Acquired before the transaction and released only after it ends, so the shared statement
        // goes back to its pool even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public MoreInfo findLatest(String type, String version) {
        final String _sql = "SELECT * FROM dalrera_core_sfr_more_info WHERE type=? AND version<=? ORDER BY version DESC limit 1";
        // Two arguments, type at index 1 and version at index 2. A null binds SQL NULL, which no =
        // or <= comparison matches, so the result is then null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (type == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, type);
        }
        if (version == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, version);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // Columns are located by name, so a result missing any of them throws
            // IllegalArgumentException instead of reading the wrong column.
            final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("device");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfLanguageDefault = _cursor.getColumnIndexOrThrow("languageDefault");
            final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
            final MoreInfo _result;
            if (_cursor.moveToFirst()) {
                final String _tmpDevice;
                _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                // Rebuilding through the constructor turns a NULL device or type into an empty
                // string and lower-cases both.
                _result = new MoreInfo(_tmpDevice,_tmpType);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                _result.version = _tmpVersion;
                final List<String> _tmpLanguage;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfLanguage);
                // A NULL language column comes back as a null list, since Gson returns null for
                // null input.
                _tmpLanguage = StringListConverters.jsonToStringList(_tmp);
                _result.language = _tmpLanguage;
                final String _tmpLanguageDefault;
                _tmpLanguageDefault = _cursor.getString(_cursorIndexOfLanguageDefault);
                _result.languageDefault = _tmpLanguageDefault;
                final String _tmpFile;
                _tmpFile = _cursor.getString(_cursorIndexOfFile);
                _result.file = _tmpFile;
            } else {
                // No row has that type at or below the version.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
