/*
 * Maps one row of favorite_channel, linking a login to a channel id. Login plus channel_id is the
 * key, so a channel is a favorite at most once per login.
 */
package com.dalrera.android.tv.v2.persistence.tv.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

@Entity(tableName = "favorite_channel", primaryKeys = {"login", "channel_id"})
public class FavoriteChannel {

    @ColumnInfo(name = "login")
    @NonNull
    private String login;

    @ColumnInfo(name = "channel_id")
    @NonNull
    private String channelId;

    public FavoriteChannel() {}

    // Keeps only the channel's id, and channel must not be null.
    public FavoriteChannel(String login, Channel channel) {
        this.login = login;
        this.channelId = channel.getId();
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
}
