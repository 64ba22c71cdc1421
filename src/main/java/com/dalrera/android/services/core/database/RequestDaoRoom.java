/*
 * Implements RequestDao on a RoomDatabase with explicit statement binding and cursor mapping. The
 * constructor builds three adapters once, each holding its SQL: insert a WsResult row, insert or
 * replace a RequestConfiguration row, and delete a RequestConfiguration by dbId. Each write method
 * wraps one adapter call in its own transaction. The two find methods run queries directly, map
 * the first cursor row field by field, and return null when the result is empty.
 */
package com.dalrera.android.services.core.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.dalrera.android.services.core.internal.data.RequestConfiguration;
import com.dalrera.android.services.core.internal.data.WsResult;

public class RequestDaoRoom implements RequestDao {

    /**
     * Shared by all three adapters and both queries, so every write and read goes through this one
     * database.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter wsResultInsertionAdapter;

    private final EntityInsertionAdapter requestConfigurationInsertionAdapter;

    private final EntityDeletionOrUpdateAdapter requestConfigurationDeletionAdapter;

    public RequestDaoRoom(RoomDatabase database) {
        this.database = database;
        this.requestConfigurationInsertionAdapter = new EntityInsertionAdapter<RequestConfiguration>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RequestConfiguration entity) {
                statement.bindLong(1, entity.dbId);
                // Booleans are stored as 1 or 0, and findRequestConfiguration turns them back with
                // "!= 0".
                statement.bindLong(2, entity.updatePushConfiguration ? 1L : 0L);
                statement.bindLong(3, entity.updateIdentities ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns a dbId of 0 into NULL, so SQLite assigns a fresh rowid to an
                // unsaved entity. A nonzero dbId replaces the row that has that id.
                return "INSERT OR REPLACE INTO `RequestConfiguration`(`dbId`,`updatePushConfiguration`,`updateIdentities`) VALUES (nullif(?, 0),?,?)";
            }
        };
        this.wsResultInsertionAdapter = new EntityInsertionAdapter<WsResult>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, WsResult entity) {
                // Placeholder positions 1 to 7 must follow the column order in createQuery, or
                // values land in the wrong columns.
                statement.bindLong(1, entity.service);
                statement.bindLong(2, entity.isSuccessful ? 1L : 0L);
                // Null boxed values are bound as SQL NULL, because unboxing a null Integer for
                // bindLong would throw NullPointerException.
                if (entity.errorType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.errorType);
                }

                if (entity.getServerTs() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getServerTs());
                }

                statement.bindLong(5, entity.localTs);
                if (entity.getErrorCode() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getErrorCode());
                }

                if (entity.getErrorMessage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getErrorMessage());
                }

            }

            @Override
            public String createQuery() {
                // OR REPLACE overwrites an existing row that conflicts on a unique or primary key
                // instead of aborting the insert.
                return "INSERT OR REPLACE INTO `WsResult`(`service`,`success`,`errorType`,`server_ts`,`local_ts`,`error_code`,`error_message`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.requestConfigurationDeletionAdapter = new EntityDeletionOrUpdateAdapter<RequestConfiguration>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, RequestConfiguration entity) {
                // Binds only the key, so the deletion matches on dbId alone and ignores the other
                // fields of the entity.
                statement.bindLong(1, entity.dbId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `RequestConfiguration` WHERE `dbId` = ?";
            }
        };
    }

    @Override
    public void insertWsResult(WsResult wsResult) {
        // endTransaction in finally commits only if setTransactionSuccessful was reached; if the
        // insert throws, the write is rolled back and the exception still propagates.
        this.database.beginTransaction();
        try {
            this.wsResultInsertionAdapter.insert(wsResult);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void insertRequestConfiguration(RequestConfiguration requestConfiguration) {
        this.database.beginTransaction();
        try {
            this.requestConfigurationInsertionAdapter.insert(requestConfiguration);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteRequestConfiguration(RequestConfiguration requestConfiguration) {
        this.database.beginTransaction();
        try {
            // handle returns the number of deleted rows, which is not used here, and a dbId with
            // no matching row deletes nothing without error.
            this.requestConfigurationDeletionAdapter.handle(requestConfiguration);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public RequestConfiguration findRequestConfiguration() {
        RequestConfiguration requestConfiguration = null;
        // The statement comes from a pool and is returned by release() in the finally block,
        // together with closing the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from RequestConfiguration LIMIT 1", 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column indexes are resolved before any row is read, so a missing column throws
            // IllegalArgumentException even when the table is empty.
            final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
            final int _cursorIndexOfUpdatePushConfiguration = _cursor.getColumnIndexOrThrow("updatePushConfiguration");
            final int _cursorIndexOfUpdateIdentities = _cursor.getColumnIndexOrThrow("updateIdentities");
            // Only the first row is mapped, and an empty table leaves the result null.
            if(_cursor.moveToFirst()) {
                requestConfiguration = new RequestConfiguration();
                requestConfiguration.dbId = _cursor.getLong(_cursorIndexOfDbId);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfUpdatePushConfiguration);
                requestConfiguration.updatePushConfiguration = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfUpdateIdentities);
                requestConfiguration.updateIdentities = _tmp_1 != 0;
            } else {
                requestConfiguration = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return requestConfiguration;
    }

    @Override
    public WsResult findLatestWsResult(int service) {
        WsResult wsResult = null;
        // Picks the most recent result for one service by local_ts, so with rows at local_ts 100
        // and 200 the 200 row is returned.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from WsResult WHERE service=? ORDER BY local_ts desc LIMIT 1", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, service);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfService = _cursor.getColumnIndexOrThrow("service");
            final int _cursorIndexOfIsSuccessful = _cursor.getColumnIndexOrThrow("success");
            final int _cursorIndexOfErrorType = _cursor.getColumnIndexOrThrow("errorType");
            final int _cursorIndexOfServerTs = _cursor.getColumnIndexOrThrow("server_ts");
            final int _cursorIndexOfLocalTs = _cursor.getColumnIndexOrThrow("local_ts");
            final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("error_code");
            final int _cursorIndexOfErrorMessage = _cursor.getColumnIndexOrThrow("error_message");
            if(_cursor.moveToFirst()) {
                wsResult = new WsResult();
                wsResult.service = _cursor.getInt(_cursorIndexOfService);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSuccessful);
                wsResult.isSuccessful = _tmp != 0;
                // The isNull check keeps a SQL NULL as null, which a direct getInt into the boxed
                // field would not preserve.
                if(_cursor.isNull(_cursorIndexOfErrorType)) {
                    wsResult.errorType = null;
                } else {
                    wsResult.errorType = _cursor.getInt(_cursorIndexOfErrorType);
                }
                // getString already yields null for a NULL column, so the server timestamp and
                // error message need no isNull check.
                wsResult.setServerTs(_cursor.getString(_cursorIndexOfServerTs));
                wsResult.localTs = _cursor.getLong(_cursorIndexOfLocalTs);
                // Same handling as errorType, so an absent error code stays null instead of
                // becoming a number.
                if(!_cursor.isNull(_cursorIndexOfErrorCode)) {
                    wsResult.setErrorCode(_cursor.getInt(_cursorIndexOfErrorCode));
                } else {
                    wsResult.setErrorCode(null);
                }
                wsResult.setErrorMessage(_cursor.getString(_cursorIndexOfErrorMessage));
            } else {
                wsResult = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return wsResult;
    }
}
