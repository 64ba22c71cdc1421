/*
 * Maps one row of channel_history, which records when a login last played a channel. The key is
 * login plus channel_id, so each pair has one row. Inserting it again through the REPLACE insert
 * moves last_play forward.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import app.tv.converter.StreamListConverter;

import java.util.Date;

@Entity(tableName = "channel_history",
        primaryKeys = {"login", "channel_id"})
@TypeConverters(StreamListConverter.class)
public class ChannelHistory {

    @NonNull
    @ColumnInfo(name = "login")
    private String login;

    @NonNull
    @ColumnInfo(name = "channel_id")
    private String channelId;

    @ColumnInfo(name = "last_play")
    private Date lastPlay;

    public ChannelHistory() {}

    // Stamps lastPlay with the current time; getLastPlayedChannelId and getRecentChannelIds rank
    // rows by it.
    @Ignore
    public ChannelHistory(String login, String channelId) {
        this.login = login;
        this.channelId = channelId;
        this.lastPlay = new Date();
    }

    public Date getLastPlay() {
        return lastPlay;
    }

    @NonNull
    public String getLogin() {
        return login;
    }

    public void setLogin(@NonNull String login) {
        this.login = login;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(@NonNull String channelId) {
        this.channelId = channelId;
    }

    public void setLastPlay(Date lastPlay) {
        this.lastPlay = lastPlay;
    }
}
