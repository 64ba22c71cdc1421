/*
 * Room entity for the token table, holding one token string per login, with login as the non-null
 * primary key and a lastUpdate date that reads use for newest-first ordering.
 */
package com.dalrera.android.tv.account.v2.token.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Date;

@Entity(tableName = "token")
public class Token {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "login")
    private String login;

    @ColumnInfo(name = "token")
    private String token;

    @ColumnInfo(name = "lastupdate")
    private Date lastUpdate;

    /**
     * TokenDaoImpl builds rows through this constructor plus the setters.
     */
    public Token() {
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return this.login;
    }

    public String getToken() {
        return token;
    }

    /**
     * Ignored by Room; it stamps lastUpdate with the current time, so a freshly built token sorts
     * first in newest-first reads once it is inserted.
     */
    @Ignore
    public Token(String login, String cas_token) {
        this.login = login;
        this.token = cas_token;
        lastUpdate = new Date();
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public String toString() {
        return "";
    }
}
