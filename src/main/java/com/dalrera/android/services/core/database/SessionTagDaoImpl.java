/*
 * Implements SessionTagDao over two tables: session rows, each open while session_duration is
 * NULL, and tag rows linked to a session through tag_session_id. Inserts go through
 * EntityInsertionAdapter objects that bind entity fields to positional parameters and turn nested
 * objects into JSON text with DataConverters. Updates and deletes reuse SharedSQLiteStatement
 * objects, and reads map each cursor row into a new Session or Tag. None of the deletes here
 * cascades, so tags and sessions are removed by separate calls, with deleteOrphanSessions sweeping
 * sessions that are left without tags.
 */
package com.dalrera.android.services.core.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalrera.android.services.core.internal.data.Session;
import com.dalrera.android.services.core.internal.data.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the Session and Tag tables; every write runs in its own transaction and every query
 * releases its cursor and pooled statement in a finally block, even when mapping a row throws.
 */
public class SessionTagDaoImpl implements SessionTagDao {
    /**
     * Shared by every method: writes wrap their statement in a transaction on it, and reads run
     * their query through it.
     */
    private final RoomDatabase database;
    /**
     * Built once; insertTag reuses its compiled INSERT and binds the seven Tag columns in the
     * order of the column list.
     */
    private final EntityInsertionAdapter<Tag> tagInsertionAdapter;
    /**
     * Built once for Session rows; insertSession uses it to get back the row id it assigns.
     */
    private final EntityInsertionAdapter<Session> sessionInsertionAdapter;
    /**
     * Backs deleteAllTags; the statement has no parameter.
     */
    private final SharedSQLiteStatement deleteAllTagsStatement;
    /**
     * Backs deleteTagsUpTo; its one parameter is the highest session id whose tags are removed.
     */
    private final SharedSQLiteStatement deleteTagsBeforeSessionStatement;
    /**
     * Backs endOpenSessions; its one parameter is the end time in milliseconds.
     */
    private final SharedSQLiteStatement updateSessionDurationStatement;
    /**
     * Backs deleteOrphanSessions; the statement has no parameter.
     */
    private final SharedSQLiteStatement deleteOrphanSessionsStatement;
    /**
     * Backs deleteSessionsUpTo; its one parameter is the highest session id removed.
     */
    private final SharedSQLiteStatement deleteSessionsBeforeStatement;
    /**
     * All statements are built once here and reused; SharedSQLiteStatement hands out one compiled
     * statement at a time and compiles a spare if it is already in use.
     */
    public SessionTagDaoImpl(RoomDatabase __db) {
        super();
        this.database = __db;
        // Positions 1 to 7 in bind must follow the column order in createQuery, so adding a Tag
        // column means changing both together.
        this.tagInsertionAdapter = new EntityInsertionAdapter<Tag>(__db) {
                                                       @Override
                                                       public String createQuery() {
                                                           // nullif(?, 0) turns a dbId of 0 into NULL so SQLite
                                                           // assigns the next rowid; any other value is
                                                           // inserted as given and aborts on a duplicate key.
                                                           return "INSERT OR ABORT INTO `Tag`(`dbId`,`tag_session_id`,`tag_ts`,`tag_type`,`tag_key`,`tag_value`,`tag_info`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
                                                       }@Override
                                                        public void bind(SupportSQLiteStatement stmt, Tag value) {
                                                               // Bound even when it is 0, because the switch to
                                                               // NULL happens in SQL and Tag code never has to
                                                               // special-case new rows.
                                                               stmt.bindLong(1, value.dbId);
                                                               // sessionId is a primitive and always bound as a
                                                               // number; there is no NULL path, and 0 is stored as
                                                               // 0.
                                                               stmt.bindLong(2, value.sessionId);

                                                               // Each String field is checked before binding
                                                               // because bindString rejects null; a null field
                                                               // becomes SQL NULL.
                                                               if (value.ts == null) {
                                                                   stmt.bindNull(3);
                                                               } else {
                                                                   stmt.bindString(3, value.ts);
                                                               }

                                                               if (value.type == null) {
                                                                   stmt.bindNull(4);
                                                               } else {
                                                                   stmt.bindString(4, value.type);
                                                               }

                                                               if (value.key == null) {
                                                                   stmt.bindNull(5);
                                                               } else {
                                                                   stmt.bindString(5, value.key);
                                                               }

                                                               if (value.value == null) {
                                                                   stmt.bindNull(6);
                                                               } else {
                                                                   stmt.bindString(6, value.value);
                                                               }

                                                               // The Bundle is stored as JSON text in tag_info; a
                                                               // null result from the converter is written as SQL
                                                               // NULL.
                                                               final String _tmp = DataConverters.bundleToJson(value.kvStore);
                                                               if (_tmp == null) {
                                                                   stmt.bindNull(7);
                                                               } else {
                                                                   stmt.bindString(7, _tmp);
                                                               }

                                                       }
                                                   }
        ;
        // Binds nine Session columns in the same order as its column list and reads each getter
        // once.
        this.sessionInsertionAdapter = new EntityInsertionAdapter<Session>(__db) {
                                                           @Override
                                                           public String createQuery() {
                                                               // As for tags, a session dbId of 0 becomes NULL so
                                                               // the database picks the id; OR ABORT makes a
                                                               // duplicate id throw instead of overwriting.
                                                               return "INSERT OR ABORT INTO `Session`(`session_id`,`session_ts`,`session_type`,`session_trigger`,`session_duration`,`session_application`,`session_os`,`session_device`,`session_network`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
                                                           }@Override
                                                            public void bind(SupportSQLiteStatement stmt, Session value) {
                                                                   stmt.bindLong(1, value.dbId);
                                                                   // Timestamp and duration are boxed, so a missing
                                                                   // value is stored as NULL rather than 0; a NULL
                                                                   // duration is what marks a session as still open.
                                                                   if (value.getTsInMillis() == null) {
                                                                       stmt.bindNull(2);
                                                                   } else {
                                                                       stmt.bindLong(2, value.getTsInMillis());
                                                                   }
                                                                   if (value.getType() == null) {
                                                                       stmt.bindNull(3);
                                                                   } else {
                                                                       stmt.bindString(3, value.getType());
                                                                   }
                                                                   // Trigger, application, os, device and network are
                                                                   // each stored as JSON text columns through
                                                                   // DataConverters.
                                                                   final String _tmp = DataConverters.triggerToJson(value.getTriggerFull());
                                                                   if (_tmp == null) {
                                                                       stmt.bindNull(4);
                                                                   } else {
                                                                       stmt.bindString(4, _tmp);
                                                                   }
                                                                   if (value.getDurationInSecond() == null) {
                                                                       stmt.bindNull(5);
                                                                   } else {
                                                                       stmt.bindLong(5, value.getDurationInSecond());
                                                                   }
                                                                   // Each converter result may be null, and a null
                                                                   // becomes SQL NULL in its own column, so one missing
                                                                   // part does not stop the insert.
                                                                   final String _tmp_1 = DataConverters.applicationToJson(value.getApplication());
                                                                   if (_tmp_1 == null) {
                                                                       stmt.bindNull(6);
                                                                   } else {
                                                                       stmt.bindString(6, _tmp_1);
                                                                   }
                                                                   final String _tmp_2 = DataConverters.osToJson(value.getOs());
                                                                   if (_tmp_2 == null) {
                                                                       stmt.bindNull(7);
                                                                   } else {
                                                                       stmt.bindString(7, _tmp_2);
                                                                   }
                                                                   final String _tmp_3 = DataConverters.deviceToJson(value.getDevice());
                                                                   if (_tmp_3 == null) {
                                                                       stmt.bindNull(8);
                                                                   } else {
                                                                       stmt.bindString(8, _tmp_3);
                                                                   }
                                                                   final String _tmp_4 = DataConverters.networkToJson(value.getNetwork());
                                                                   if (_tmp_4 == null) {
                                                                       stmt.bindNull(9);
                                                                   } else {
                                                                       stmt.bindString(9, _tmp_4);
                                                                   }

                                                           }
                                                       }
        ;
        // No WHERE clause, so every tag row goes. Session rows are left for deleteOrphanSessions
        // or deleteSessionsUpTo.
        this.deleteAllTagsStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SQLite table names are case-insensitive, so tag here and Tag in the insert and
                // read queries name the same table.
                final String _query = "DELETE FROM tag";
                return _query;
            }
        };
        this.deleteTagsBeforeSessionStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Inclusive bound: tags of the given session are removed too.
                final String _query = "DELETE FROM tag WHERE tag_session_id <= ?";
                return _query;
            }
        };
        this.updateSessionDurationStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Closes every open session at once. Duration is in whole seconds, rounded down
                // and then plus one. For example, ts 1000 and end 4500 gives (3500 / 1000) + 1 =
                // 4, and an end equal to ts gives 1, so a closed session never has duration 0. A
                // NULL session_ts leaves the duration NULL and the row stays open.
                final String _query = "UPDATE session SET session_duration = (((? - session_ts) /1000) +1)  WHERE session_duration IS NULL";
                return _query;
            }
        };
        this.deleteOrphanSessionsStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A session with no tag row at all is removed; the LEFT JOIN leaves tag_session_id
                // NULL exactly for those sessions.
                final String _query = "DELETE FROM session WHERE session_id IN (SELECT S.session_id FROM session S LEFT JOIN tag T ON S.session_id=T.tag_session_id WHERE T.tag_session_id IS NULL)";
                return _query;
            }
        };
        this.deleteSessionsBeforeStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Inclusive bound; tags pointing at these ids are not touched here, so callers
                // delete tags separately.
                final String _query = "DELETE FROM session WHERE session_id <= ?";
                return _query;
            }
        };
    }
    /**
     * A failing insert, such as a duplicate dbId, throws and rolls back before
     * setTransactionSuccessful is reached.
     */
    @Override
    public void insertTag(final Tag tag) {
        this.database.beginTransaction();
        try {
            // insert gives back no id, unlike insertSession, so the id SQLite assigns to a tag
            // with dbId 0 is not reported here.
            tagInsertionAdapter.insert(tag);
            this.database.setTransactionSuccessful();
        } finally {
            // Commits when setTransactionSuccessful ran and rolls back otherwise; an exception
            // from insert still reaches the caller.
            this.database.endTransaction();
        }
    }

    @Override
    public List<Session> getRecentSessions() {
        // The inner query takes the 10 newest closed sessions and the outer one puts them back in
        // ascending id order, so callers get up to 10 rows, oldest first. Open sessions are never
        // included.
        final String _sql = "SELECT * FROM (SELECT * FROM session WHERE session_duration IS NOT NULL ORDER BY session_id desc LIMIT 10) ORDER BY session_id asc";
        // No bind arguments; the pooled query object is handed back with release in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Indexes are looked up once before the loop; a missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("session_id");
            final int _cursorIndexOfTsInMillis = _cursor.getColumnIndexOrThrow("session_ts");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("session_type");
            final int _cursorIndexOfTriggerFull = _cursor.getColumnIndexOrThrow("session_trigger");
            final int _cursorIndexOfDurationInSecond = _cursor.getColumnIndexOrThrow("session_duration");
            final int _cursorIndexOfApplication = _cursor.getColumnIndexOrThrow("session_application");
            final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("session_os");
            final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("session_device");
            final int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("session_network");
            // getCount sizes the list. With LIMIT 10 it holds at most 10 sessions, and an empty
            // table gives an empty list, never null.
            final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Session _item;
                _item = new Session();
                // session_id is read as a primitive; mapped this way, a NULL would come back as 0.
                _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
                final Long _tmpTsInMillis;
                // isNull is checked first because getLong would give 0 for NULL, which could not
                // be told from a real timestamp.
                if (_cursor.isNull(_cursorIndexOfTsInMillis)) {
                    _tmpTsInMillis = null;
                } else {
                    _tmpTsInMillis = _cursor.getLong(_cursorIndexOfTsInMillis);
                }
                _item.setTsInMillis(_tmpTsInMillis);
                final String _tmpType;
                // getString gives null for a NULL column, so the type may be null.
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTriggerFull);
                // The converter gets the raw column text, null included.
                _item.setTriggerFull(DataConverters.triggerFromJson(_tmp));
                final Integer _tmpDurationInSecond;
                // Checked for the same reason as the timestamp. The WHERE clause keeps it non-NULL
                // here, but this mapping matches the one used for open sessions.
                if (_cursor.isNull(_cursorIndexOfDurationInSecond)) {
                    _tmpDurationInSecond = null;
                } else {
                    // Duration is read as an int, so only values that fit in 32 bits map
                    // correctly.
                    _tmpDurationInSecond = _cursor.getInt(_cursorIndexOfDurationInSecond);
                }
                _item.setDurationInSecond(_tmpDurationInSecond);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfApplication);
                _item.setApplication(DataConverters.applicationFromJson(_tmp_1));
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfOs);
                _item.setOs(DataConverters.osFromJson(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDevice);
                _item.setDevice(DataConverters.deviceFromJson(_tmp_3));
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfNetwork);
                _item.setNetwork(DataConverters.networkFromJson(_tmp_4));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, so nothing still
            // reads from it once it is reused.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * timeAt must use the same millisecond clock as session_ts for the duration formula to hold;
     * calling it with no open session changes nothing.
     */
    @Override
    public void endOpenSessions(final long timeAt) {
        // Acquired before the transaction begins and released only after it ends, so if acquire
        // throws, no transaction is left open.
        final SupportSQLiteStatement _stmt = this.updateSessionDurationStatement.acquire();
        int _argIndex = 1;
        this.database.beginTransaction();
        try {
            // One value for all open rows; each row's duration comes from its own session_ts.
            _stmt.bindLong(_argIndex, timeAt);
            // The row count is dropped, so callers cannot tell how many sessions were closed.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction runs before release, so the compiled statement goes back to the pool
            // only after the update is committed or rolled back.
            this.database.endTransaction();
            this.updateSessionDurationStatement.release(_stmt);
        }
    }

    /**
     * Removes tags whose session id is at most sessionId. With 5, tags of sessions 3, 4 and 5 go
     * and tags of session 6 stay; session rows are untouched.
     */
    @Override
    public void deleteTagsUpTo(final long sessionId) {
        final SupportSQLiteStatement _stmt = this.deleteTagsBeforeSessionStatement.acquire();
        int _argIndex = 1;
        this.database.beginTransaction();
        try {
            _stmt.bindLong(_argIndex, sessionId);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteTagsBeforeSessionStatement.release(_stmt);
        }
    }

    /**
     * Removes session rows with ids up to and including sessionId, open ones included. With 5,
     * sessions 1 to 5 go and session 6 stays. Calling deleteTagsUpTo with the same id clears their
     * tags.
     */
    @Override
    public void deleteSessionsUpTo(long sessionId) {
        final SupportSQLiteStatement _stmt = this.deleteSessionsBeforeStatement.acquire();
        int _argIndex = 1;
        this.database.beginTransaction();
        try {
            _stmt.bindLong(_argIndex, sessionId);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteSessionsBeforeStatement.release(_stmt);
        }
    }

    /**
     * Returns the row id SQLite assigned, which differs from session.dbId when that was 0.
     */
    @Override
    public long insertSession(final Session session) {
        this.database.beginTransaction();
        try {
            long _result;
            // Yields the row id of the new row. A conflicting id throws under OR ABORT and the
            // transaction rolls back.
            _result = sessionInsertionAdapter.insertAndReturnId(session);
            this.database.setTransactionSuccessful();
            // The return is inside try, so the finally block commits before the caller sees the
            // id.
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the number of tag rows removed, 0 when the table was already empty.
     */
    @Override
    public int deleteAllTags() {
        final SupportSQLiteStatement _stmt = this.deleteAllTagsStatement.acquire();
        this.database.beginTransaction();
        try {
            // The number of rows removed is passed straight to the caller.
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteAllTagsStatement.release(_stmt);
        }
    }

    /**
     * Returns the open session with the highest id, or null when every session has a duration.
     */
    @Override
    public Session getOpenSession() {
        // When several sessions are open, only the one with the highest id comes back. After
        // endOpenSessions, only rows with a NULL session_ts can still be open, since their
        // duration stays NULL.
        final String _sql = "SELECT * FROM session WHERE session_duration IS NULL ORDER BY session_id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("session_id");
            final int _cursorIndexOfTsInMillis = _cursor.getColumnIndexOrThrow("session_ts");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("session_type");
            final int _cursorIndexOfTriggerFull = _cursor.getColumnIndexOrThrow("session_trigger");
            final int _cursorIndexOfDurationInSecond = _cursor.getColumnIndexOrThrow("session_duration");
            final int _cursorIndexOfApplication = _cursor.getColumnIndexOrThrow("session_application");
            final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("session_os");
            final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("session_device");
            final int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("session_network");
            // The mapping below repeats the ones in getRecentSessions, getLastClosedSession and
            // getSessionsByTagType, so a change to Session's columns has to be made in all four.
            final Session _result;
            // moveToFirst is false on an empty result, which gives the null return.
            if(_cursor.moveToFirst()) {
                final Session _item;
                _item = new Session();
                _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
                final Long _tmpTsInMillis;
                if (_cursor.isNull(_cursorIndexOfTsInMillis)) {
                    _tmpTsInMillis = null;
                } else {
                    _tmpTsInMillis = _cursor.getLong(_cursorIndexOfTsInMillis);
                }
                _item.setTsInMillis(_tmpTsInMillis);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTriggerFull);
                _item.setTriggerFull(DataConverters.triggerFromJson(_tmp));
                final Integer _tmpDurationInSecond;
                // Always NULL because of the WHERE clause, so the returned session's duration is
                // null.
                if (_cursor.isNull(_cursorIndexOfDurationInSecond)) {
                    _tmpDurationInSecond = null;
                } else {
                    _tmpDurationInSecond = _cursor.getInt(_cursorIndexOfDurationInSecond);
                }
                _item.setDurationInSecond(_tmpDurationInSecond);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfApplication);
                _item.setApplication(DataConverters.applicationFromJson(_tmp_1));
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfOs);
                _item.setOs(DataConverters.osFromJson(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDevice);
                _item.setDevice(DataConverters.deviceFromJson(_tmp_3));
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfNetwork);
                _item.setNetwork(DataConverters.networkFromJson(_tmp_4));
                _result = _item;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Sweeps the whole session table and binds nothing. Calling deleteAllTags first leaves every
     * session without tags, so this call then empties the session table.
     */
    @Override
    public void deleteOrphanSessions() {
        // Open sessions are not exempt: one that was inserted but not yet tagged is deleted too.
        final SupportSQLiteStatement _stmt = this.deleteOrphanSessionsStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteOrphanSessionsStatement.release(_stmt);
        }
    }

    /**
     * Returns null when no session has been closed yet.
     */
    @Override
    public Session getLastClosedSession() {
        // Newest means highest session_id, not latest session_ts; the two agree only when ids grow
        // with time.
        final String _sql = "SELECT * FROM session WHERE session_duration IS NOT NULL ORDER BY session_id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("session_id");
            final int _cursorIndexOfTsInMillis = _cursor.getColumnIndexOrThrow("session_ts");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("session_type");
            final int _cursorIndexOfTriggerFull = _cursor.getColumnIndexOrThrow("session_trigger");
            final int _cursorIndexOfDurationInSecond = _cursor.getColumnIndexOrThrow("session_duration");
            final int _cursorIndexOfApplication = _cursor.getColumnIndexOrThrow("session_application");
            final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("session_os");
            final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("session_device");
            final int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("session_network");
            final Session _result;
            if(_cursor.moveToFirst()) {
                final Session _item;
                _item = new Session();
                _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
                final Long _tmpTsInMillis;
                if (_cursor.isNull(_cursorIndexOfTsInMillis)) {
                    _tmpTsInMillis = null;
                } else {
                    _tmpTsInMillis = _cursor.getLong(_cursorIndexOfTsInMillis);
                }
                _item.setTsInMillis(_tmpTsInMillis);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTriggerFull);
                _item.setTriggerFull(DataConverters.triggerFromJson(_tmp));
                final Integer _tmpDurationInSecond;
                // Never NULL here because of the WHERE clause, so the returned session always has
                // a duration.
                if (_cursor.isNull(_cursorIndexOfDurationInSecond)) {
                    _tmpDurationInSecond = null;
                } else {
                    _tmpDurationInSecond = _cursor.getInt(_cursorIndexOfDurationInSecond);
                }
                _item.setDurationInSecond(_tmpDurationInSecond);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfApplication);
                _item.setApplication(DataConverters.applicationFromJson(_tmp_1));
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfOs);
                _item.setOs(DataConverters.osFromJson(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDevice);
                _item.setDevice(DataConverters.deviceFromJson(_tmp_3));
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfNetwork);
                _item.setNetwork(DataConverters.networkFromJson(_tmp_4));
                _result = _item;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Binding a null type gives tag_type = NULL, which matches no row, so the result is an empty
     * list.
     */
    @Override
    public List<Session> getSessionsByTagType(String type) {
        // The subquery lists the session ids with at least one tag of this type. IN matches each
        // session once however many such tags it has, and open and closed sessions are both
        // returned, lowest id first.
        final String _sql = "SELECT * FROM session WHERE session_id IN (SELECT DISTINCT tag_session_id FROM tag WHERE tag_type=?) ORDER BY session_id asc";
        // One bind argument, the tag type, set just below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("session_id");
            final int _cursorIndexOfTsInMillis = _cursor.getColumnIndexOrThrow("session_ts");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("session_type");
            final int _cursorIndexOfTriggerFull = _cursor.getColumnIndexOrThrow("session_trigger");
            final int _cursorIndexOfDurationInSecond = _cursor.getColumnIndexOrThrow("session_duration");
            final int _cursorIndexOfApplication = _cursor.getColumnIndexOrThrow("session_application");
            final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("session_os");
            final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("session_device");
            final int _cursorIndexOfNetwork = _cursor.getColumnIndexOrThrow("session_network");
            // A type that no tag carries gives an empty list.
            final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Session _item;
                _item = new Session();
                _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
                final Long _tmpTsInMillis;
                if (_cursor.isNull(_cursorIndexOfTsInMillis)) {
                    _tmpTsInMillis = null;
                } else {
                    _tmpTsInMillis = _cursor.getLong(_cursorIndexOfTsInMillis);
                }
                _item.setTsInMillis(_tmpTsInMillis);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTriggerFull);
                _item.setTriggerFull(DataConverters.triggerFromJson(_tmp));
                final Integer _tmpDurationInSecond;
                if (_cursor.isNull(_cursorIndexOfDurationInSecond)) {
                    _tmpDurationInSecond = null;
                } else {
                    _tmpDurationInSecond = _cursor.getInt(_cursorIndexOfDurationInSecond);
                }
                _item.setDurationInSecond(_tmpDurationInSecond);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfApplication);
                _item.setApplication(DataConverters.applicationFromJson(_tmp_1));
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfOs);
                _item.setOs(DataConverters.osFromJson(_tmp_2));
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDevice);
                _item.setDevice(DataConverters.deviceFromJson(_tmp_3));
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfNetwork);
                _item.setNetwork(DataConverters.networkFromJson(_tmp_4));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Tag> getRecentTags(long sessionId) {
        // The newest 200 tags of the session, by dbId, returned oldest first.
        final String _sql = "SELECT * FROM (SELECT * FROM Tag WHERE tag_session_id=? ORDER by dbId desc LIMIT 200) ORDER by dbId asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // sessionId is bound as a long, so it is compared with tag_session_id as a number.
        _statement.bindLong(_argIndex, sessionId);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("tag_session_id");
            final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("tag_ts");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("tag_key");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("tag_value");
            final int _cursorIndexOfKvStore = _cursor.getColumnIndexOrThrow("tag_info");
            // Holds at most 200 entries; older tags of the session stay in the table but are not
            // returned.
            final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Tag _item;
                _item = new Tag();
                // dbId and sessionId are read as primitives, so a NULL in either column would read
                // as 0.
                _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
                _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
                final String _tmpTs;
                _tmpTs = _cursor.getString(_cursorIndexOfTs);
                // Text columns map straight to the fields, and null stays null.
                _item.ts = _tmpTs;
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                _item.key = _tmpKey;
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                _item.value = _tmpValue;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfKvStore);
                // tag_info holds the JSON written at insert; the converter rebuilds the Bundle
                // from it and is passed null when the column is NULL.
                _item.kvStore = DataConverters.bundleFromJson(_tmp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countTagsBySession(long sessionId) {
        // count(*) always yields one row; the 0 fallback only covers an empty cursor.
        final String _sql = "SELECT count(*) FROM Tag WHERE tag_session_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sessionId);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is the single count(*) value; it is 0 when the session has no tags or
                // does not exist.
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
    public List<Tag> getTagsBySessionAndType(long sessionId, String type) {
        // DISTINCT * includes dbId, which is unique, so it removes no rows here. A null type
        // matches nothing.
        final String _sql = "SELECT DISTINCT *  FROM Tag WHERE tag_session_id=? AND tag_type=? order by dbId asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sessionId);
        // Parameters are 1-based: 1 is the session id and 2 is the type.
        _argIndex = 2;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfDbId = _cursor.getColumnIndexOrThrow("dbId");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("tag_session_id");
            final int _cursorIndexOfTs = _cursor.getColumnIndexOrThrow("tag_ts");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("tag_key");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("tag_value");
            final int _cursorIndexOfKvStore = _cursor.getColumnIndexOrThrow("tag_info");
            // Rows come in ascending dbId order, and an empty list is returned when nothing
            // matches.
            final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Tag _item;
                _item = new Tag();
                _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
                _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
                final String _tmpTs;
                _tmpTs = _cursor.getString(_cursorIndexOfTs);
                _item.ts = _tmpTs;
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpKey;
                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                _item.key = _tmpKey;
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                _item.value = _tmpValue;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfKvStore);
                // Rebuilds the Bundle the same way as getRecentTags; only the filter differs
                // between the two queries.
                _item.kvStore = DataConverters.bundleFromJson(_tmp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
