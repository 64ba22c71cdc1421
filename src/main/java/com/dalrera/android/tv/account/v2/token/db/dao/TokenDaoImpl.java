/*
 * Implements TokenDao directly against the Room database. The constructor builds one insertion
 * adapter and two reusable delete statements, and each method runs its SQL and maps rows to Token
 * objects. Writes wrap their statement in a database transaction and release borrowed statements
 * in finally blocks. Reads acquire a pooled query, bind arguments, walk the cursor, then close the
 * cursor and release the query. Dates travel through Converters as epoch milliseconds in the
 * lastupdate column, and null fields are bound, and read back, as SQL NULL.
 */
package com.dalrera.android.tv.account.v2.token.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.dalrera.android.tv.account.v2.token.db.converters.Converters;
import com.dalrera.android.tv.account.v2.token.db.entity.Token;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("all")
public class TokenDaoImpl implements TokenDao {
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT OR REPLACE statement and binds a Token's three fields in the column order
   * login, token, lastupdate.
   */
  private final EntityInsertionAdapter __insertionAdapterOfToken;

  /**
   * Shared statements are acquired for one use and must be released afterward so that later calls
   * can reuse the compiled SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByLogin;

  public TokenDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfToken = new EntityInsertionAdapter<Token>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `token`(`login`,`token`,`lastupdate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Token value) {
        // Parameters are 1-based and follow the INSERT column list; a null field goes through
        // bindNull rather than bindString.
        if (value.getLogin() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLogin());
        }
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        final Long _tmp;
        // Dates are stored as epoch milliseconds; for example, a lastUpdate 1000 ms after the
        // epoch is bound as the integer 1000.
        _tmp = Converters.toTimestamp(value.getLastUpdate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from token";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByLogin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from token where login = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Token token) {
    // The transaction makes the replace atomic: if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfToken.insert(token);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally, after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByLogin(String login) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLogin.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null login is bound as NULL, and since login = NULL is never true in SQL, such a call
      // deletes nothing.
      if (login == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, login);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByLogin.release(_stmt);
    }
  }

  @Override
  public Token getByLogin(String login) {
    final String _sql = "select * from token where login = ? order by lastUpdate DESC limit 1";
    // The pooled query is sized for one argument and is released in finally only after the cursor
    // is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (login == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, login);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name; getColumnIndexOrThrow throws if the result
      // lacks a column.
      final int _cursorIndexOfLogin = _cursor.getColumnIndexOrThrow("login");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastupdate");
      final Token _result;
      // Only the first row is read; the query orders by lastUpdate descending with limit 1, and
      // with no row the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new Token();
        final String _tmpLogin;
        _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
        _result.setLogin(_tmpLogin);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _result.setToken(_tmpToken);
        final Date _tmpLastUpdate;
        final Long _tmp;
        // isNull is checked first so that a NULL lastupdate becomes a null Date rather than
        // whatever getLong returns for NULL.
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _tmpLastUpdate = Converters.toDate(_tmp);
        _result.setLastUpdate(_tmpLastUpdate);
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
  public List<Token> getAll() {
    final String _sql = "select * from token order by lastUpdate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLogin = _cursor.getColumnIndexOrThrow("login");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("lastupdate");
      // The list is presized to the row count; an empty table yields an empty list, not null.
      final List<Token> _result = new ArrayList<Token>(_cursor.getCount());
      // Rows keep the query's order, so index 0 holds the most recently updated token.
      while(_cursor.moveToNext()) {
        final Token _item;
        _item = new Token();
        final String _tmpLogin;
        _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
        _item.setLogin(_tmpLogin);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item.setToken(_tmpToken);
        final Date _tmpLastUpdate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        _tmpLastUpdate = Converters.toDate(_tmp);
        _item.setLastUpdate(_tmpLastUpdate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
