/*
 * Declares the Room queries over the tv database's tables: accounts, preferences, channels,
 * per-feature update stamps, stores, favorites, channel history and user rights. Room generates
 * the implementation. Inserts marked REPLACE delete any row that clashes on the primary key and
 * then insert the new one, so they also serve as updates.
 */
package com.dalrera.android.tv.v2.persistence.tv.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalrera.android.tv.v2.persistence.tv.entity.ActiveAccount;
import com.dalrera.android.tv.v2.persistence.tv.entity.Channel;
import com.dalrera.android.tv.v2.persistence.tv.entity.ChannelHistory;
import com.dalrera.android.tv.v2.persistence.tv.entity.FavoriteChannel;
import com.dalrera.android.tv.v2.persistence.tv.entity.LastUpdate;
import com.dalrera.android.tv.v2.persistence.tv.entity.Store;
import com.dalrera.android.tv.v2.persistence.tv.entity.TvPreference;
import com.dalrera.android.tv.v2.persistence.tv.entity.UserRights;

import java.util.List;

@Dao
public interface TvDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertActiveAccount(ActiveAccount activeAccount);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTvPreference(TvPreference preference);

    /**
     * Picks the row with the newest lastupdate, and returns null when the table is empty. The
     * differently cased name still matches because SQLite compares identifiers case-insensitively.
     */
    @Query("select * from active_account order by lastUpdate DESC limit 1")
    ActiveAccount getLastActiveAccount();

    @Query("delete from active_account")
    void deleteActiveAccounts();

    @Query("delete from tv_preference")
    void deleteTvPreferences();

    /**
     * name is the primary key, so at most one row matches and the ordering has no effect. Returns
     * null when the name is absent.
     */
    @Query("select * from tv_preference where name = :name order by lastUpdate")
    TvPreference getTvPreference(String name);

    // Channels
    @Query("delete from channel")
    void deleteChannels();

    @Query("delete from channel where id = :id")
    void deleteChannel(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChannel(Channel channel);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChannels(List<Channel> channelList);

    /**
     * SQLite sorts channels whose number is null before all numbered ones in ascending order.
     */
    @Query("SELECT * FROM channel ORDER BY number ASC")
    List<Channel> getAllChannels();

    /**
     * Room expands the list into one bound parameter per id. The rows do not come back in the
     * order of the ids.
     */
    @Query("SELECT * FROM channel WHERE id IN (:ids)")
    List<Channel> getChannelsByIds(List<String> ids);

    // LastUpdates
    @Query("delete from last_update")
    void deleteLastUpdates();

    @Query("delete from last_update where feature = :feature")
    void deleteLastUpdate(String feature);

    /**
     * feature is the primary key, so this returns that feature's single row or null.
     */
    @Query("select * from last_update where feature = :feature order by lastupdate")
    LastUpdate getLastUpdate(String feature);

    @Query("select * from last_update order by lastUpdate")
    List<LastUpdate> getAllLastUpdates();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLastUpdate(LastUpdate lastUpdate);

    /**
     * Room re-runs the query and delivers a new value whenever last_update changes, while the
     * LiveData is observed.
     */
    @Query("select * from last_update where feature = :feature order by lastupdate")
    LiveData<LastUpdate> getLastUpdateLiveData(String feature);

    // Stores
    @Query("delete from store")
    void deleteStores();

    /**
     * Each vararg becomes its own bound parameter, and types are compared as exact, case-sensitive
     * text.
     */
    @Query("SELECT * FROM store WHERE type IN (:types)")
    List<Store> getStoresByTypes(String... types);

    @Query("delete from store where type IN (:types)")
    void deleteStoresByTypes(String... types);

    @Query("SELECT * FROM store WHERE id = :id")
    Store getStore(String id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStores(List<Store> storeList);


    @Query("delete from favorite_channel")
    void deleteFavoriteChannels();

    // Favorite
    @Query("select count(*) from favorite_channel where login= :login")
    int countFavorites(String login);

    /**
     * Returns 0 or 1, since login and channel_id together form the primary key.
     */
    @Query("select count(*) from favorite_channel where login= :login and channel_id= :id")
    int countFavoriteByChannel(String login, String id);

    @Query("select channel_id from favorite_channel where login= :login")
    List<String> getFavoriteChannelIds(String login);

    /**
     * Matches the row by the entity's key, login plus channel_id.
     */
    @Delete
    void deleteFavoriteChannel(FavoriteChannel favoriteChannel);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFavoriteChannel(FavoriteChannel favoriteChannel);

    /**
     * Returns null when the login has no history rows.
     */
    @Query("select channel_id from channel_history where login = :login order by last_play desc limit 1")
    String getLastPlayedChannelId(String login);

    // History
    @Query("select channel_id from channel_history where login = :login order by last_play desc limit :count")
    List<String> getRecentChannelIds(String login, int count);

    @Query("delete from channel_history where login = :login")
    void deleteChannelHistory(String login);

    @Query("delete from channel_history")
    void deleteChannelHistories();

    /**
     * The key is login plus channel_id, so replaying a channel replaces its row with a new
     * last_play. As a result, each channel appears once in getRecentChannelIds, with the latest
     * play first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChannelHistory(ChannelHistory channelHistory);

    /**
     * login is the key of user_rights, so this returns one row or null.
     */
    @Query("select * from user_rights where login= :login")
    UserRights getUserRights(String login);

    @Query("delete from user_rights")
    void deleteUserRights();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserRights(UserRights userRights);
}
