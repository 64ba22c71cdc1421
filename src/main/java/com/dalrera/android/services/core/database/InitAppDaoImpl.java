/*
 * Stores and reads start-up data in four SQLite tables through Room: init_app_response,
 * init_app_status, the ConfigurationEntry name/key/value rows and GAdId. Writes go through
 * insertion adapters that use INSERT OR REPLACE, and each table has a prepared DELETE that empties
 * it; the constructor builds both kinds once, and every later call reuses them. Reads come in two
 * forms: one-shot methods that run a query on the calling thread and release it at once, and
 * LiveData methods whose query reruns whenever Room's invalidation tracker reports a change to the
 * watched table. Configuration groups are built in two steps inside one transaction: first the
 * distinct names, then fillConfigurationEntries adds the entries for those names.
 */
package com.dalrera.android.services.core.database;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.dalrera.android.services.common.api.data.Dimensions;
import com.dalrera.android.services.common.api.data.EntryGroup;
import com.dalrera.android.services.common.api.data.Record;
import com.dalrera.android.services.common.api.data.Status;
import com.dalrera.android.services.core.internal.data.ServerResponse;
import com.dalrera.android.services.core.internal.data.WsInitApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds no state beyond the database and the reusable statements built in the constructor. Each
 * call opens and ends its own transaction or cursor, so calls leave nothing open for the next one.
 */
public class InitAppDaoImpl implements InitAppDao {
    /**
     * Supplies the transactions, queries and invalidation tracker used by every method and by each
     * LiveData reader.
     */
    private final RoomDatabase database;

    /**
     * Writes WsInitApp.Response rows into init_app_response. Its bind method shows how the nested
     * objects map onto the flat columns.
     */
    private final EntityInsertionAdapter responseInsertAdapter;

    /**
     * Writes Status rows into init_app_status, which getStatus and getLiveStatus read back.
     */
    private final EntityInsertionAdapter statusInsertAdapter;

    /**
     * Writes single name/key/value rows into ConfigurationEntry, which the configuration readers
     * later group by name.
     */
    private final EntityInsertionAdapter configInsertAdapter;

    /**
     * Writes Record rows into GAdId, which getGoogleAdId and getLiveGoogleAdId read back.
     */
    private final EntityInsertionAdapter gAdIdInsertAdapter;

    /**
     * Each delete statement empties a whole table with parameterless SQL. It is acquired before
     * its transaction and released after it, so the same compiled statement serves later calls.
     */
    private final SharedSQLiteStatement deleteResponsesStatement;

    private final SharedSQLiteStatement deleteStatusStatement;

    private final SharedSQLiteStatement deleteConfigurationStatement;

    private final SharedSQLiteStatement deleteGAdIdStatement;

    /**
     * Binds every adapter and statement to the given database and keeps them for the life of the
     * DAO. The SQL text is fixed here, so later calls only bind values and run.
     */
    public InitAppDaoImpl(RoomDatabase database) {
        this.database = database;
        this.responseInsertAdapter = new EntityInsertionAdapter<WsInitApp.Response>(database) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a new row that clashes with an existing row on a key or
                // unique constraint replaces that row instead of making the insert fail.
                return "INSERT OR REPLACE INTO `init_app_response`(`id`,`server_timestamp`,`device_timestamp`,`nps`,`redirectToStore`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WsInitApp.Response value) {
                stmt.bindLong(1, value.id);
                // A missing serverResponse stores NULL in both timestamp columns, so the two
                // timestamps are always written or cleared together, never one alone.
                if (value.serverResponse != null) {
                    stmt.bindLong(2, value.serverResponse.serverTimestamp);
                    stmt.bindLong(3, value.serverResponse.deviceTimestamp);
                } else {
                    stmt.bindNull(2);
                    stmt.bindNull(3);
                }
                // The width and height of mPoll fill the nps and redirectToStore columns.
                // getLiveResponse reads those two columns back into a Dimensions in the same
                // order, so changing either side means changing both.
                if (value.mPoll != null) {
                    stmt.bindLong(4, value.mPoll.width);
                    stmt.bindLong(5, value.mPoll.height);
                } else {
                    stmt.bindNull(4);
                    stmt.bindNull(5);
                }
            }
        };
        this.statusInsertAdapter = new EntityInsertionAdapter<Status>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `init_app_status`(`id`,`app_action`,`message`,`url`,`count`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Status value) {
                // id, action and count are primitives and are written directly. message and url
                // may be null, and then they are stored as NULL.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.action);
                if (value.message == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.message);
                }
                if (value.url == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.url);
                }
                stmt.bindLong(5, value.count);
            }
        };
        this.configInsertAdapter = new EntityInsertionAdapter<EntryGroup.EntryItem>(database) {
            @Override
            public String createQuery() {
                // Any of name, key or value may be null and is then stored as NULL. The name is
                // the group key that the name readers and fillConfigurationEntries collect by.
                return "INSERT OR REPLACE INTO `ConfigurationEntry`(`name`,`key`,`value`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EntryGroup.EntryItem value) {
                if (value.name == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.name);
                }
                if (value.key == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.key);
                }
                if (value.value == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.value);
                }
            }
        };
        this.gAdIdInsertAdapter = new EntityInsertionAdapter<Record>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a localId of 0 into NULL, so a record with no local id yet
                // stores NULL in the id column instead of 0. Any other localId is written as
                // given, and through OR REPLACE it overwrites a row that clashes on that value.
                return "INSERT OR REPLACE INTO `GAdId`(`id`,`googleAdIdEnabled`,`googleAdIdAuthorized`,`googleAdId`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Record value) {
                stmt.bindLong(1, value.localId);
                // Booleans are stored as 1 or 0. The readers turn any nonzero stored value back
                // into true.
                stmt.bindLong(2, value.primary ? 1 : 0);
                stmt.bindLong(3, value.active ? 1 : 0);
                if (value.label == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.label);
                }
            }
        };
        this.deleteResponsesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The table name is fixed and the statement takes no arguments, so acquiring it
                // needs no binding before executeUpdateDelete.
                return "DELETE FROM init_app_response";
            }
        };
        this.deleteStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM init_app_status";
            }
        };
        this.deleteConfigurationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM configurationentry";
            }
        };
        this.deleteGAdIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM GAdId";
            }
        };
    }

    @Override
    public void insertResponse(WsInitApp.Response response) {
        // setTransactionSuccessful is reached only when insert returns normally. If insert throws,
        // endTransaction in the finally block ends the transaction without the success mark, so
        // the row is not committed.
        database.beginTransaction();
        try {
            responseInsertAdapter.insert(response);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<Dimensions> getLiveResponse() {
        // The row with the highest id counts as the latest response. An empty table makes compute
        // return null, which the LiveData then holds.
        final String _sql = "SELECT nps, redirectToStore FROM init_app_response ORDER BY id DESC LIMIT 1";
        // The query is acquired once per LiveData and reused for every recompute. It goes back to
        // Room's query pool only in finalize, when this ComputableLiveData is garbage-collected.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<Dimensions>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected Dimensions compute() {
                // The observer is registered on the first compute, not when the LiveData is
                // created. After that, any change to init_app_response calls invalidate, which
                // makes the LiveData rerun compute and publish the fresh value.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("init_app_response") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    // The tracker holds this observer only weakly; the observer field keeps it
                    // reachable for as long as this ComputableLiveData is.
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfNps = _cursor.getColumnIndexOrThrow("nps");
                    final int _cursorIndexOfRedirectToStore = _cursor.getColumnIndexOrThrow("redirectToStore");
                    final Dimensions _result;
                    if (_cursor.moveToFirst()) {
                        final int _tmpNps;
                        _tmpNps = _cursor.getInt(_cursorIndexOfNps);
                        final int _tmpRedirectToStore;
                        _tmpRedirectToStore = _cursor.getInt(_cursorIndexOfRedirectToStore);
                        // Dimensions is built as (nps, redirectToStore), the same order in which
                        // bind took mPoll.width and mPoll.height. For example, stored values 3 and
                        // 1 come back as new Dimensions(3, 1).
                        _result = new Dimensions(_tmpNps, _tmpRedirectToStore);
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
                _statement.release();
            }
        }.getLiveData();
    }


    @Override
    public void insertStatus(Status status) {
        // Uses the same pattern as insertResponse: the status row is committed only if insert
        // returns without throwing.
        database.beginTransaction();
        try {
            statusInsertAdapter.insert(status);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<Status> getLiveStatus() {
        // The row with the highest id is taken as the current status. Older rows stay in the table
        // until deleteStatus removes them all.
        final String _sql = "SELECT id, app_action, message, url, count FROM init_app_status ORDER BY id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<Status>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected Status compute() {
                // Registered on the first compute, like the other live readers; later writes to
                // init_app_status make the LiveData recompute this row.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("init_app_status") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("app_action");
                    final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
                    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
                    final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
                    final Status _result;
                    if (_cursor.moveToFirst()) {
                        final int _tmpAction;
                        _tmpAction = _cursor.getInt(_cursorIndexOfAction);
                        final String _tmpMessage;
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final int _tmpCount;
                        _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                        // The Status constructor takes only the four payload values, so id is
                        // copied from the row afterwards. The returned object therefore carries
                        // the id it was stored under.
                        _result = new Status(_tmpAction, _tmpMessage, _tmpUrl, _tmpCount);
                        _result.id = _cursor.getInt(_cursorIndexOfId);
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
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public Status getStatus() {
        // One-shot form of getLiveStatus with the same query and mapping. It runs on the calling
        // thread, returns null for an empty table and releases the query in finally instead of
        // waiting for finalize.
        final String _sql = "SELECT id, app_action, message, url, count FROM init_app_status ORDER BY id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("app_action");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
            final Status _result;
            if (_cursor.moveToFirst()) {
                final int _tmpAction;
                _tmpAction = _cursor.getInt(_cursorIndexOfAction);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                _result = new Status(_tmpAction, _tmpMessage, _tmpUrl, _tmpCount);
                _result.id = _cursor.getInt(_cursorIndexOfId);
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
    public Long[] insertConfigurationEntries(EntryGroup.EntryItem... entries) {
        database.beginTransaction();
        try {
            // Returns one row id per entry, in argument order. All entries share one transaction,
            // so if any insert throws, none of them are committed.
            Long[] result = configInsertAdapter.insertAndReturnIdsArrayBox(entries);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }


    @Override
    public LiveData<List<EntryGroup>> getLiveConfigurationNames() {
        final String _sql = "SELECT distinct name from ConfigurationEntry";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<EntryGroup>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<EntryGroup> compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("ConfigurationEntry") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The distinct-name query and the entries query inside fillConfigurationEntries
                // run in one transaction. Both therefore see the same ConfigurationEntry contents.
                database.beginTransaction();
                try {
                    final Cursor _cursor = database.query(_statement);
                    try {
                        final ArrayMap<String, ArrayList<EntryGroup.EntryItem>> _collectionEntries = new ArrayMap<>();
                        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                        // Each distinct name yields one EntryGroup, so the row count gives the
                        // final size of the list.
                        final List<EntryGroup> _result = new ArrayList<>(_cursor.getCount());

                        while (_cursor.moveToNext()) {
                            final EntryGroup _item;
                            _item = new EntryGroup();
                            _item.name = _cursor.getString(_cursorIndexOfName);
                            // A NULL name still yields a group, but that group gets no entries
                            // list here, because fillConfigurationEntries never loads rows for a
                            // null key.
                            if (!_cursor.isNull(_cursorIndexOfName)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfName);
                                // Names are distinct, so each one normally gets a fresh list. The
                                // group and the map share that list, so filling the map later also
                                // fills the group.
                                ArrayList<EntryGroup.EntryItem> _tmpEntriesCollection = _collectionEntries.get(_tmpKey);
                                if (_tmpEntriesCollection == null) {
                                    _tmpEntriesCollection = new ArrayList<EntryGroup.EntryItem>();
                                    _collectionEntries.put(_tmpKey, _tmpEntriesCollection);
                                }
                                _item.entries = _tmpEntriesCollection;
                            }
                            _result.add(_item);
                        }
                        // For example, rows (a,k1,v1), (a,k2,v2) and (b,k3,v3) give groups a and b
                        // with empty lists at this point. fillConfigurationEntries then adds two
                        // items to a's list and one to b's.
                        fillConfigurationEntries(_collectionEntries);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public List<EntryGroup> getConfigurationNames() {
        // One-shot form of getLiveConfigurationNames with the same two-query build. It runs on the
        // calling thread and releases the name query in the inner finally, before the transaction
        // ends.
        final String _sql = "SELECT distinct name from ConfigurationEntry";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.beginTransaction();
        try {
            final Cursor _cursor = database.query(_statement);
            try {
                final ArrayMap<String, ArrayList<EntryGroup.EntryItem>> _collectionEntries = new ArrayMap<>();
                final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                final List<EntryGroup> _result = new ArrayList<>(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    final EntryGroup _item;
                    _item = new EntryGroup();
                    _item.name = _cursor.getString(_cursorIndexOfName);
                    if (!_cursor.isNull(_cursorIndexOfName)) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfName);
                        ArrayList<EntryGroup.EntryItem> _tmpEntriesCollection = _collectionEntries.get(_tmpKey);
                        if (_tmpEntriesCollection == null) {
                            _tmpEntriesCollection = new ArrayList<EntryGroup.EntryItem>();
                            _collectionEntries.put(_tmpKey, _tmpEntriesCollection);
                        }
                        _item.entries = _tmpEntriesCollection;
                    }
                    _result.add(_item);
                }
                // Must run before the transaction ends, so the entries come from the same table
                // state as the names above.
                fillConfigurationEntries(_collectionEntries);
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<String> getLiveValue(String collection, String key) {
        // The query has no ORDER BY. If one name and key pair holds several distinct values,
        // SQLite decides which comes first, and only that first value is returned.
        final String _sql = "SELECT distinct value FROM ConfigurationEntry WHERE name=? AND `key`=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null collection or key binds NULL. In SQL, name = NULL is never true, so the lookup
        // then finds no row and yields null.
        if (collection == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, collection);
        }
        _argIndex = 2;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        // The arguments are bound once, before the LiveData exists. Every recompute reruns the
        // same bound statement, so one LiveData always tracks a single name and key pair.
        return new ComputableLiveData<String>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected String compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("ConfigurationEntry") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                database.beginTransaction();
                try {
                    final Cursor _cursor = database.query(_statement);
                    try {
                        final String _result;
                        if (_cursor.moveToFirst()) {
                            _result = _cursor.getString(0);
                        } else {
                            _result = null;
                        }
                        // The transaction is marked successful only after the value is read. A
                        // failure while reading ends the transaction in finally without that mark.
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public String getValue(String collection, String key) {
        // One-shot form of getLiveValue. It gives the same null result for a missing pair or a
        // null argument and releases the query in the inner finally.
        final String _sql = "SELECT distinct value FROM ConfigurationEntry WHERE name=? AND `key`=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (collection == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, collection);
        }
        _argIndex = 2;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        database.beginTransaction();
        try {
            final Cursor _cursor = database.query(_statement);
            try {
                final String _result;
                if (_cursor.moveToFirst()) {
                    _result = _cursor.getString(0);
                } else {
                    _result = null;
                }
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<String> getLiveValueByKey(String key) {
        // Looks the key up across all groups. ORDER BY name LIMIT 1 takes the value from the group
        // whose name sorts first; for example, key k stored under b with value 2 and under a with
        // value 1 gives 1. In SQLite's ascending order, a NULL name sorts ahead of every string.
        final String _sql = "SELECT value FROM ConfigurationEntry WHERE `key`=? ORDER BY name limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            // A null key binds NULL, and `key` = NULL matches no row, so the result is null.
            _statement.bindString(_argIndex, key);
        }
        return new ComputableLiveData<String>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected String compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("ConfigurationEntry") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                database.beginTransaction();
                try {
                    final Cursor _cursor = database.query(_statement);
                    try {
                        final String _result;
                        if (_cursor.moveToFirst()) {
                            _result = _cursor.getString(0);
                        } else {
                            _result = null;
                        }
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public String getValueByKey(String key) {
        // One-shot form of getLiveValueByKey, with the same group-name ordering. It releases the
        // query in finally.
        final String _sql = "SELECT value FROM ConfigurationEntry WHERE `key`=? ORDER BY name limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        database.beginTransaction();
        try {
            final Cursor _cursor = database.query(_statement);
            try {
                final String _result;
                if (_cursor.moveToFirst()) {
                    _result = _cursor.getString(0);
                } else {
                    _result = null;
                }
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertGoogleAdId(Record record) {
        database.beginTransaction();
        try {
            // Goes through the nullif id handling in bind. A localId of 0 therefore stores NULL in
            // the id column instead of 0.
            gAdIdInsertAdapter.insert(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<Record> getLiveGoogleAdId() {
        // The query has no ORDER BY, so with more than one GAdId row, the query does not fix which
        // row comes back. An empty table gives null.
        final String _sql = "SELECT * FROM GAdId LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<Record>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected Record compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("GAdId") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    // The column names differ from the Record fields: googleAdIdEnabled maps to
                    // primary, googleAdIdAuthorized to active and googleAdId to label. This
                    // matches the positions used in bind.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPrimary = _cursor.getColumnIndexOrThrow("googleAdIdEnabled");
                    final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("googleAdIdAuthorized");
                    final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("googleAdId");
                    final Record _result;
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final boolean _tmpPrimary;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfPrimary);
                        // Any nonzero stored value becomes true, which covers the 1 that bind
                        // writes for true.
                        _tmpPrimary = _tmp != 0;
                        final boolean _tmpActive;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                        _tmpActive = _tmp_1 != 0;
                        final String _tmpLabel;
                        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                        // The constructor takes (primary, active, label, id), an order that
                        // differs from the column order. A swap here would compile, since both
                        // flags are booleans.
                        _result = new Record(_tmpPrimary, _tmpActive, _tmpLabel, _tmpId);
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
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public Record getGoogleAdId() {
        // One-shot form of getLiveGoogleAdId with the same row choice and mapping. It releases the
        // query in finally.
        final String _sql = "SELECT * FROM GAdId LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPrimary = _cursor.getColumnIndexOrThrow("googleAdIdEnabled");
            final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("googleAdIdAuthorized");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("googleAdId");
            final Record _result;
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final boolean _tmpPrimary;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPrimary);
                _tmpPrimary = _tmp != 0;
                final boolean _tmpActive;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
                _tmpActive = _tmp_1 != 0;
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                _result = new Record(_tmpPrimary, _tmpActive, _tmpLabel, _tmpId);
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
    public int deleteGoogleAdId() {
        // The statement is acquired before the transaction and released after endTransaction in
        // finally. It therefore returns to its SharedSQLiteStatement even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteGAdIdStatement.acquire();
        database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed. That is 0 on an empty table
            // and 1 after a single insert into an otherwise empty table.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteGAdIdStatement.release(_stmt);
        }
    }

    @Override
    public int deleteConfigurations() {
        // Removes every group's entries at once; afterwards getConfigurationNames returns an empty
        // list and every value lookup yields null. SQLite matches table names without regard to
        // case, so the lowercase name in the SQL reaches ConfigurationEntry.
        final SupportSQLiteStatement _stmt = deleteConfigurationStatement.acquire();
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteConfigurationStatement.release(_stmt);
        }
    }

    @Override
    public ServerResponse getServerResponse() {
        // Reads only the two timestamps of the latest response row, and returns null when no
        // response is stored.
        final String _sql = "SELECT server_timestamp, device_timestamp FROM init_app_response ORDER BY id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfServerTimestamp = _cursor.getColumnIndexOrThrow("server_timestamp");
            final int _cursorIndexOfDeviceTimestamp = _cursor.getColumnIndexOrThrow("device_timestamp");
            final ServerResponse _result;
            if (_cursor.moveToFirst()) {
                final long _tmpServerTimestamp;
                final long _tmpDeviceTimestamp;
                // ServerResponse is built with its no-argument constructor, and its timestamp
                // fields are then set one at a time from the row.
                _result = new ServerResponse();
                _tmpServerTimestamp = _cursor.getLong(_cursorIndexOfServerTimestamp);
                _result.serverTimestamp = _tmpServerTimestamp;
                _tmpDeviceTimestamp = _cursor.getLong(_cursorIndexOfDeviceTimestamp);
                _result.deviceTimestamp = _tmpDeviceTimestamp;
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
    public void deleteResponses() {
        // Works like deleteGoogleAdId, except that the count of deleted rows is not returned.
        final SupportSQLiteStatement _stmt = deleteResponsesStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteResponsesStatement.release(_stmt);
        }
    }

    @Override
    public void deleteStatus() {
        // Empties init_app_status, so the status readers then yield null until the next
        // insertStatus.
        final SupportSQLiteStatement _stmt = deleteStatusStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatusStatement.release(_stmt);
        }
    }

    /**
     * Fills, in place, the lists held as the map's values with each ConfigurationEntry row whose
     * name is a key of the map. The same lists are referenced by the caller's EntryGroups, so the
     * entries appear through the groups, and the map's keys are never changed. An empty map
     * returns at once, which also avoids building an empty IN () clause.
     */
    private void fillConfigurationEntries(ArrayMap<String, ArrayList<EntryGroup.EntryItem>> map) {
        Set<String> keySet = map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        if (map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Too many names for one query: split into chunks of the bind parameter limit
            ArrayMap<String, ArrayList<EntryGroup.EntryItem>> tmpCollection = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            // eachCount counts the names in the current chunk. Example with a limit of 999 and
            // 2100 names: chunks of 999 and 999 are flushed inside the loop, and the last 102 are
            // flushed by the check after it. Each chunk call takes the direct path below, since
            // its size never exceeds the limit.
            int[] eachCount = new int[1];
            for (int i = 0, nextSize = map.size(); i < nextSize; i++) {
                // Each chunk holds the same list objects as the full map, so filling a chunk fills
                // the caller's lists.
                tmpCollection.put(map.keyAt(i), map.valueAt(i));
                eachCount[0]++;
                if (eachCount[0] == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    fillConfigurationEntries(tmpCollection);
                    // Starts an empty chunk for the next names. The filled chunk is not needed
                    // again, because its lists are shared with the full map.
                    tmpCollection = new ArrayMap<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    eachCount[0] = 0;
                }
            }
            if (eachCount[0] > 0) {
                fillConfigurationEntries(tmpCollection);
            }
            return;
        }
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `name`,`key`,`value` FROM `ConfigurationEntry` WHERE `name` IN (");
        final int _inputSize = keySet.size();
        // Writes one ? per name; for example, three names give IN (?,?,?). _argCount equals that
        // count, so every placeholder gets a binding.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Names are bound in key-set iteration order, which the IN test does not depend on. A null
        // key would bind NULL, which matches no row.
        for (String item : keySet) {
            if (item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, item);
            }
            _argIndex++;
        }
        // When called from the configuration-name readers, this query runs inside the caller's
        // transaction.
        final Cursor _cursor = database.query(_stmt);
        try {
            final int _itemKeyIndex = _cursor.getColumnIndex("name");
            // Returns with the lists untouched if the cursor has no name column, since no row
            // could then be assigned to a group.
            if (_itemKeyIndex == -1) {
                return;
            }

            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");

            while (_cursor.moveToNext()) {
                final String _tmpKey;
                // Rows with a NULL name are skipped, because they cannot belong to any keyed list.
                if (_cursor.isNull(_itemKeyIndex)) {
                    continue;
                }
                _tmpKey = _cursor.getString(_itemKeyIndex);
                // The row's name selects its list. A name with no list in the map is skipped
                // instead of creating one, so only the requested groups grow.
                ArrayList<EntryGroup.EntryItem> _tmpEntriesCollection = map.get(_tmpKey);
                if (_tmpEntriesCollection != null) {
                    final EntryGroup.EntryItem _item_1;
                    final String _tmpName;
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                    final String _tmpKey_1;
                    _tmpKey_1 = _cursor.getString(_cursorIndexOfKey);
                    final String _tmpValue;
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                    // Each row becomes a new EntryItem appended in cursor order, so a group with k
                    // matching rows ends up with k items.
                    _item_1 = new EntryGroup.EntryItem(_tmpName, _tmpKey_1, _tmpValue);
                    _tmpEntriesCollection.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

}
