/*
 * Implements the TV repository on a TvDatabase and reaches every table through tvDao(). Most
 * writes wrap their DAO calls in beginTransaction, setTransactionSuccessful and endTransaction
 * inside try/finally, so that several deletes, or a delete followed by an insert, apply together.
 * addChannelHistory and saveVersion write without that wrapper. Watchlist changes feed a shared
 * listener list and the lastStatus counter, which together report the old and new favorite counts.
 * Catalog stores are split by the type strings "replay" and "svod".
 */
package app.tv.mapping;

import android.arch.lifecycle.LiveData;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.gaia.v2.ws.stores.StoreGroups;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.persistence.tv.TvDatabase;
import com.dalrera.android.tv.v2.persistence.tv.entity.ActiveAccount;
import com.dalrera.android.tv.v2.persistence.tv.entity.FavoriteChannel;
import com.dalrera.android.tv.v2.persistence.tv.entity.ChannelHistory;
import com.dalrera.android.tv.v2.persistence.tv.entity.LastUpdate;
import com.dalrera.android.tv.v2.persistence.tv.entity.Store;
import com.dalrera.android.tv.v2.persistence.tv.entity.UserRights;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TvRepositoryImpl implements TvRepository<ActiveAccount, LastUpdate, Store> {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(TvRepositoryImpl.class);
    /**
     * All reads and writes go through this; methods call tvDao() afresh each time.
     */
    private TvDatabase database;
    /**
     * Favorite count from the previous watchlist change, handed to listeners as the old value. It
     * starts at -1, so the first notification reports -1.
     */
    private int lastStatus = -1;
    /**
     * Watchlist listeners, notified in registration order; addListener keeps out any entry equal
     * to one already present.
     */
    private ArrayList<WatchlistListener> listeners = new ArrayList<>();
    /**
     * The one key under which channel history is written and read, which ties addChannelHistory to
     * getLastChannelId and getIds.
     */
    private static final String DEFAULT_KEY = "default";

    public TvRepositoryImpl(TvDatabase database) {
        this.database = database;
    }

    @Override
    public String getLastChannelId() {
        return database.tvDao().getLastPlayedChannelId(DEFAULT_KEY);
    }

    @Override
    public ChannelInfo getChannel(String channelId) {
        // The DAO's user-rights row for this channel id serves as the ChannelInfo view.
        return database.tvDao().getUserRights(channelId);
    }

    @Override
    public void disconnect() {
        // Deletes accounts, user rights, favorites, channels and stores in one transaction; unlike
        // clearAll, it leaves channel histories in place.
        database.beginTransaction();

        try {
            database.tvDao().deleteActiveAccounts();
            database.tvDao().deleteUserRights();
            database.tvDao().deleteFavoriteChannels();
            database.tvDao().deleteChannels();
            database.tvDao().deleteStores();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void connect() {
    }

    @Override
    public void connect(boolean retry) {
        // Delegates to the empty connect(), so the retry flag has no effect.
        connect();
    }

    /**
     * Not part of the interface; removes a single channel row by id inside its own transaction.
     */
    public void removeChannel(String channelId) {
        database.beginTransaction();

        try {
            database.tvDao().deleteChannel(channelId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void removeVersion(String key) {
        database.beginTransaction();

        try {
            database.tvDao().deleteLastUpdate(key);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void addChannelHistory(String channelId) {
        // Written with no explicit transaction, unlike most writes here; each entry is keyed by
        // DEFAULT_KEY.
        ChannelHistory history = new ChannelHistory(DEFAULT_KEY, channelId);
        database.tvDao().insertChannelHistory(history);
    }

    @Override
    public List<Asset> getReplays() {
        return ContentMapper.toCatalogList(database.tvDao().getStoresByTypes("replay"));
    }

    @Override
    public void clearProgramCache() {
        database.beginTransaction();

        try {
            // Clears only "replay" stores; "svod" stores are cleared by clearSvodCache.
            database.tvDao().deleteStoresByTypes("replay");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void clearContents() {
        database.beginTransaction();

        try {
            database.tvDao().deleteChannels();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public List<Asset> getRecordings() {
        // Combines "svod" and then "replay" stores before mapping, so every replay store also
        // appears among the recordings.
        return ContentMapper.toCatalogList(ContentMapper.concatLists(database.tvDao().getStoresByTypes("svod"), database.tvDao().getStoresByTypes("replay")));
    }

    @Override
    public void clearSvodCache() {
        database.beginTransaction();

        try {
            database.tvDao().deleteStoresByTypes("svod");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void clearExpired() {
        database.beginTransaction();

        try {
            // Calls the same deleteStores that disconnect and clearAll use, passing no type or
            // date.
            database.tvDao().deleteStores();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public boolean isInWatchlist(String channelId) {
        return database.tvDao().countFavorites(channelId) > 0;
    }

    private void saveProgram(ActiveAccount program) {
        database.beginTransaction();

        try {
            this.database.tvDao().insertActiveAccount(program);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void addToWatchlist(String value, Channel channel) {
        database.beginTransaction();

        try {
            // The favorite pairs the watchlist key with the channel mapped to its database entity.
            FavoriteChannel favorite = new FavoriteChannel(value, ContentMapper.toContentEntity(channel));
            this.database.tvDao().insertFavoriteChannel(favorite);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        // Runs after endTransaction, so the count passed to listeners is read once the insert is
        // committed.
        this.notifyStatusChanged(this.database.tvDao().countFavorites(value));
    }

    @Override
    public LastUpdate getVersion(String feature) {
        return this.database.tvDao().getLastUpdate(feature);
    }

    @Override
    public Store getGroup(String id) {
        return this.database.tvDao().getStore(id);
    }

    @Override
    public ActiveAccount getCurrentProgram() {
        return this.database.tvDao().getLastActiveAccount();
    }

    @Override
    public void removeFromWatchlist(String value, Channel channel) {
        database.beginTransaction();

        try {
            // Deletes an entity rebuilt the same way as in addToWatchlist, so the row matched
            // depends on that entity's key fields.
            this.database.tvDao().deleteFavoriteChannel(new FavoriteChannel(value, ContentMapper.toContentEntity(channel)));
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        this.notifyStatusChanged(this.database.tvDao().countFavorites(value));
    }

    @Override
    public Collection<Channel> getWatchlist(String value) {
        // Works in two steps: the favorite channel ids for this key, then the channel rows with
        // those ids, mapped back to Channel models.
        List<String> ids = this.database.tvDao().getFavoriteChannelIds(value);
        return ContentMapper.toContentList(this.database.tvDao().getChannelsByIds(ids));
    }

    @Override
    public List<Channel> getChannels() {
        return ContentMapper.toContentList(this.database.tvDao().getAllChannels());
    }

    @Override
    public void insertProgram(String id, String login, int accessBy, String crmId, String msisdn, String ascId, String ottId, String procableId, String displayName, int rmcsportClientType, boolean clientStatus, boolean npvrAvailable, int restartAvailable) {
        // The first argument, called feature in the interface, becomes the account id; the
        // arguments go to ActiveAccount in the same order.
        saveProgram(new ActiveAccount(id, login, accessBy, crmId, msisdn, ascId, ottId, procableId, displayName, rmcsportClientType, clientStatus, npvrAvailable, restartAvailable));
    }

    /**
     * Each listener gets the previous and the new count, and then lastStatus moves to the new
     * count. Adding to an empty watchlist gives (-1, 1), and a second add gives (1, 2). lastStatus
     * is one value for the whole repository, not one per key.
     */
    private void notifyStatusChanged(int status) {
        for (WatchlistListener callback : this.listeners) {
            callback.onWatchlistChanged(this.lastStatus, status);
        }

        this.lastStatus = status;
    }

    /**
     * Changes fields of the last active account and writes it back with insertActiveAccount. By
     * position the arguments set accessBy, crmId, msisdn, ascId, ottId, procableId and
     * displayName, whatever their local names. With no account stored, nothing is written, but the
     * transaction still commits.
     */
    @Override
    public void updateCurrentProgram(int client, String sessionId, String serviceToken, String ascIdToken, String ottToken, String piToken, String orangeId) {
        database.beginTransaction();

        try {
            ActiveAccount program = database.tvDao().getLastActiveAccount();
            if (program != null) {
                program.setAccessBy(client);
                program.setCrmId(sessionId);
                program.setMsisdn(serviceToken);
                program.setAscId(ascIdToken);
                program.setOttId(ottToken);
                program.setProcableId(piToken);
                program.setDisplayName(orangeId);
                database.tvDao().insertActiveAccount(program);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * By position, as in the interface, the first argument sets clientStatus, the second
     * restartAvailable, the third npvrAvailable and the fourth rmcsportClientType; the local names
     * do not match those roles.
     */
    @Override
    public void updateCurrentProgramFlags(int rmcsportClientType, boolean clientStatus, boolean npvr, int socsportIpa) {
        database.beginTransaction();

        try {
            ActiveAccount program = database.tvDao().getLastActiveAccount();
            if (program != null) {
                program.setRmcsportClientType(socsportIpa);
                program.setRestartAvailable(clientStatus);
                program.setNpvrAvailable(npvr);
                program.setClientStatus(rmcsportClientType);
                database.tvDao().insertActiveAccount(program);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public List<String> getIds(int type) {
        // Returns recent channel ids of the given type from the DEFAULT_KEY history.
        return this.database.tvDao().getRecentChannelIds(DEFAULT_KEY, type);
    }

    @Override
    public void saveVersion(LastUpdate version) {
        // Inserts directly, without the transaction that addVersion uses for the same DAO call.
        this.database.tvDao().insertLastUpdate(version);
    }

    @Override
    public void onProviderUpdate(@Nullable ContentRightsProvider provider, Object value) {
        // Only StoreGroups payloads are handled; any other value, including null, is ignored.
        if (value instanceof StoreGroups) {
            // Mapping runs before the transaction opens, so a mapping failure leaves the saved
            // stores untouched; the provider, possibly null, is passed through.
            List<Store> store = ContentMapper.toCatalogEntities(provider, (StoreGroups) value);
            database.beginTransaction();

            try {
                // Delete and insert share one transaction, so a failed insert also undoes the
                // delete and the old stores remain.
                database.tvDao().deleteStores();
                database.tvDao().insertStores(store);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

        }

    }

    @Override
    public void insertSettings(String data, String rmcsportClientType, String valid, boolean isVip, boolean promoCode, String countryId, String birthdate) {
        database.beginTransaction();

        try {
            UserRights settings = new UserRights(data, rmcsportClientType, valid, isVip, promoCode, countryId, birthdate);
            database.tvDao().insertUserRights(settings);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public boolean containsChannel(String data, Channel channel) {
        // Counts favorites that match both the watchlist key and this channel's id; channel must
        // be non-null because getId is called on it.
        return database.tvDao().countFavoriteByChannel(data, channel.getId()) > 0;
    }

    @Override
    public void addListener(WatchlistListener listener) {
        // contains compares with equals, so registering the same listener twice leaves one entry.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    @Override
    public void addVersion(String feature, String version) {
        this.database.beginTransaction();

        try {
            LastUpdate lastUpdate = new LastUpdate(feature, version);
            this.database.tvDao().insertLastUpdate(lastUpdate);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public LiveData<LastUpdate> observeVersion(String feature) {
        return this.database.tvDao().getLastUpdateLiveData(feature);
    }

    @Override
    public void replaceChannels(List<Content> contents) {
        this.database.beginTransaction();

        try {
            // Marks the "CHANNELS" update with a null version, in the same transaction as the
            // channel swap.
            LastUpdate lastUpdate = new LastUpdate("CHANNELS", null);
            this.database.tvDao().insertLastUpdate(lastUpdate);
            List<com.dalrera.android.tv.v2.persistence.tv.entity.Channel> channels = ContentMapper.toContentEntities(contents);
            // Deleting before inserting drops any channel missing from the new list instead of
            // merging.
            this.database.tvDao().deleteChannels();
            this.database.tvDao().insertChannels(channels);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void clearAll(boolean exceptChannels) {
        database.beginTransaction();

        try {
            this.database.tvDao().deleteActiveAccounts();
            this.database.tvDao().deleteUserRights();
            this.database.tvDao().deleteFavoriteChannels();
            this.database.tvDao().deleteChannelHistories();
            if (!exceptChannels) {
                this.database.tvDao().deleteChannels();
            }
            this.database.tvDao().deleteStores();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }
}
