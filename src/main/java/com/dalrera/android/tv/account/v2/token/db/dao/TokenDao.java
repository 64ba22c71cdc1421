/*
 * Declares the Room data-access operations for the token table: replacing inserts, deletes by
 * login or of all rows, and reads ordered with the newest lastUpdate first.
 */
package com.dalrera.android.tv.account.v2.token.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalrera.android.tv.account.v2.token.db.entity.Token;

import java.util.List;

@Dao
public interface TokenDao {

    /**
     * REPLACE means that inserting a row whose login already exists overwrites that row, because
     * login is the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(Token token);

    @Query("delete from token")
    public void deleteAll();

    @Query("delete from token where login = :login")
    public void deleteByLogin(String login);

    @Query("select * from token order by lastUpdate DESC")
    public List<Token> getAll();

    /**
     * Returns null when no row matches.
     */
    @Query("select * from token where login = :login order by lastUpdate DESC limit 1")
    public Token getByLogin(String login);
}
