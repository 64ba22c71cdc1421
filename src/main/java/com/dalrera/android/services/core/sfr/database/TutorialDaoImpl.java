/*
 * Stores and reads tutorial rows in the dalrera_core_sfr_tutorial table through Room. The
 * constructor prepares one insertion adapter and three reusable statements on the shared
 * RoomDatabase. Each write method acquires one of these statements, binds its parameters, runs it
 * inside a transaction and then releases it. Each read method builds a RoomSQLiteQuery for the
 * call, maps the cursor columns onto WsTutorialData or the lighter Tutorial, and closes the cursor
 * in finally. getTutorialsLiveData works differently: it keeps its query for the life of the
 * LiveData and runs it again whenever the invalidation tracker reports a change to the table, so
 * observers see the effect of writes.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.dalrera.android.services.core.sfr.api.data.Tutorial;

import java.util.List;
import java.util.Set;

/**
 * Room DAO for the dalrera_core_sfr_tutorial table; every write runs in its own transaction so a
 * failure rolls back the whole statement.
 */
public class TutorialDaoImpl implements TutorialDao {
    /**
     * Turns each WsTutorialData into one INSERT OR REPLACE row. In the code shown, only insertAll
     * uses it.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfWsTutorialData;
    private final android.arch.persistence.room.RoomDatabase __db;
    /**
     * The three statements are compiled once and reused. A caller must acquire a statement before
     * binding and release it afterwards, and the release sits in finally so the statement goes
     * back even when execution throws.
     */
    private final android.arch.persistence.room.SharedSQLiteStatement __deleteAllStatement;
    private final SharedSQLiteStatement __updateMetadataStatement;
    private final SharedSQLiteStatement __updateImageStatement;
    public TutorialDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWsTutorialData = new android.arch.persistence.room.EntityInsertionAdapter<com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, and any other id is inserted as given.
                // OR REPLACE makes a row that clashes on a unique or primary key, such as an
                // existing tutorial_id, overwrite the old row instead of failing the batch.
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_tutorial`(`tutorial_id`,`display_order`,`image_name`,`image`,`downloaded`,`type`,`language`,`application_version`,`size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData value) {
                // Parameter indexes follow the column list in createQuery, so reordering that list
                // means renumbering every bind below.
                stmt.bindLong(1, value.getId());
                if (value.getOrder() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getOrder());
                }
                if (value.getImage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImage());
                }
                if (value.bitmap == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.bitmap);
                }
                // The boolean is stored as 1 or 0. Both read paths treat any nonzero value as
                // true.
                stmt.bindLong(5, (value.downloaded) ? 1 : 0);
                stmt.bindLong(6, value.getTutorialType());
                if (value.getLanguage() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLanguage());
                }
                if (value.getVersion() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getVersion());
                }
                if (value.getSize() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getSize());
                }
            }
        };
        this.__deleteAllStatement = new android.arch.persistence.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _sb = new StringBuilder();
                // There is no WHERE clause, so every tutorial row is removed.
                _sb.append("DELETE FROM dalrera_core_sfr_tutorial");
                return _sb.toString();
            }
        };
        this.__updateMetadataStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _sb = new StringBuilder();
                // There is no WHERE clause, so every row in the table gets the same language,
                // application_version and size. For example, after updateLanguage("en", "2", "hd")
                // all rows report language "en", whatever their tutorial_id.
                _sb.append("UPDATE dalrera_core_sfr_tutorial SET language=?, application_version=?, size=?");
                return _sb.toString();
            }
        };
        this.__updateImageStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final StringBuilder _sb = new StringBuilder();
                // Only the row whose tutorial_id matches changes. An unknown id updates nothing
                // and raises no error.
                _sb.append("UPDATE dalrera_core_sfr_tutorial SET image=?, downloaded=? WHERE tutorial_id=?");
                return _sb.toString();
            }
        };
    }

    @Override
    public void insertAll(final List<com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData> tutorials) {
        // The whole list is inserted in one transaction. If any row throws,
        // setTransactionSuccessful is never reached and none of the list is committed.
        __db.beginTransaction();
        try {
            __insertionAdapterOfWsTutorialData.insert(tutorials);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction opens and released only after
        // endTransaction, so it is not handed back while still in use.
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public byte[] getImage(long tutorialId) {
        // The query is built and released on each call rather than shared, because
        // RoomSQLiteQuery.acquire pools the object by argument count.
        final String _sql = "SELECT image FROM dalrera_core_sfr_tutorial WHERE tutorial_id=?";
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tutorialId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // With no row for this id the method returns null instead of throwing, so callers must
            // handle null.
            if(_cursor.moveToFirst()) {
                return _cursor.getBlob(0);
            } else {
                return null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateLanguage(String language, String version, String size) {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __updateMetadataStatement.acquire();
        __db.beginTransaction();
        try {
            // A null argument binds SQL NULL, which stores NULL in that column for every row.
            if (language == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, language);
            }
            if (version == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, version);
            }
            if (size == null) {
                _stmt.bindNull(3);
            } else {
                _stmt.bindString(3, size);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateMetadataStatement.release(_stmt);
        }
    }

    @Override
    public void updateImage(long tutorialId, byte[] image, boolean downloaded) {
        final android.arch.persistence.db.SupportSQLiteStatement _stmt = __updateImageStatement.acquire();
        __db.beginTransaction();
        try {
            if (image == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindBlob(1, image);
            }
            // Index 3 is the WHERE placeholder, so tutorialId must be bound last to match the SQL.
            _stmt.bindLong(2, downloaded ? 1 : 0);
            _stmt.bindLong(3, tutorialId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateImageStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<List<Tutorial>> getTutorialsLiveData(String language, String version) {
        // Only the three columns that Tutorial needs are read. The image blob is not loaded, which
        // keeps each recompute light.
        final String _sql = "SELECT tutorial_id, type, downloaded FROM dalrera_core_sfr_tutorial WHERE language=? AND application_version=? ORDER BY display_order ASC";
        final RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Binding NULL makes the comparison language=NULL false for every row, so a null language
        // or version gives an empty list.
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        if (version == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, version);
        }
        // ComputableLiveData runs compute when the LiveData becomes active and again after each
        // invalidate. The returned LiveData holds the latest list.
        return new ComputableLiveData<List<Tutorial>>() {
            private InvalidationTracker.Observer observer;
            @Override
            protected List<Tutorial> compute() {
                // The observer is registered lazily, on the first compute. It is added as a weak
                // observer, so the tracker does not keep this LiveData alive.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("dalrera_core_sfr_tutorial") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any change to the table marks the data stale, and invalidate
                            // triggers a fresh compute with the same query.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(observer);
                }
                // The same _statement is executed on every recompute, which is why it is not
                // released here.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("tutorial_id");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
                    // The list is presized from the cursor count, so adding rows does not grow it.
                    final List<Tutorial> _result = new java.util.ArrayList<Tutorial>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Tutorial _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        // Tutorial takes the id and type in its constructor. The downloaded flag
                        // is set afterwards through its setter.
                        _item = new Tutorial(_tmpId, _tmpType);
                        final boolean _tmpDownloaded;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDownloaded);
                        _tmpDownloaded = _tmp != 0;
                        _item.setDownloaded(_tmpDownloaded);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
            // The shared query is released only when this object is finalized, since every
            // recompute up to then still needs it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public List<com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData> getTutorials(String language, String version) {
        // Columns are found by name, so their physical order in the table does not matter. A
        // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
        final String _sql = "SELECT * FROM dalrera_core_sfr_tutorial WHERE language=? AND application_version=? ORDER BY display_order ASC";
        final RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        if (version == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, version);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("tutorial_id");
            final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("display_order");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image_name");
            final int _cursorIndexOfBitmap = _cursor.getColumnIndexOrThrow("image");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfTutorialType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("application_version");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final List<com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData> _result = new java.util.ArrayList<com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData _item;
                _item = new com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final Integer _tmpOrder;
                // The isNull check keeps a NULL display_order as null. Without it, getInt would
                // return a number and the missing order would be lost.
                if (_cursor.isNull(_cursorIndexOfOrder)) {
                    _tmpOrder = null;
                } else {
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                }
                _item.setOrder(_tmpOrder);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final byte[] _tmpBitmap;
                _tmpBitmap = _cursor.getBlob(_cursorIndexOfBitmap);
                _item.bitmap = _tmpBitmap;
                final boolean _tmpDownloaded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp != 0;
                _item.downloaded = _tmpDownloaded;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfTutorialType);
                _item.setTutorialType(_tmpType);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countTutorials(long tutorialId) {
        // Counts rows for this id whose image is present. A row that exists but has a NULL image
        // gives 0, the same result as no row at all.
        final String _sql = "SELECT count(tutorial_id) FROM dalrera_core_sfr_tutorial WHERE tutorial_id=? AND image NOT NULL";
        final RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, tutorialId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // A count aggregate returns one row even when nothing matches, so the else branch with
            // 0 is only a fallback.
            if(_cursor.moveToFirst()) {
                return _cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
