package com.dalrera.android.tv.v2.provider.content;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.provider.Connectable;

import java.util.Collection;
import java.util.EventListener;

/**
 * Provider of per-profile channel watchlists; the Connectable parent ties its use to the
 * provider's connection lifecycle.
 */
public interface WatchlistProvider extends Connectable
{
    /**
     * The listener reports a sid and a size, not the changed channel, so a listener that needs the
     * contents must read them back through getWatchlist.
     */
    interface WatchlistListener extends EventListener
    {
        /**
         * Called when the watchlist is modified
         *
         * @param sid          Associated SID
         * @param listSize     New list size
         */
        void onWatchlistChanged(int sid, int listSize);
    }

    /**
     * Add a listener that will be called when the watchlist is modified
     */
    void addListener(WatchlistListener listener);

    /**
     * Returns if a channel is in the watchlist of a profile
     *
     * @param profileId The profile ID
     * @param channel   The channel
     * @return True if in watchlist, false otherwise
     */
    boolean containsChannel(String profileId, Channel channel);

    /**
     * Return the watchlist cached on the provider side
     *
     * @return The channels of the watchlist
     */
    Collection<Channel> getWatchlist(String profileId);

    /**
     * Returns if the profile is in the watchlist
     *
     * @param profileId The profile ID
     * @return True if in watchlist, false otherwise
     */
    boolean isInWatchlist(String profileId);

    /**
     * Add a channel to the watchlist
     *
     * @param profileId The profile ID
     * @param channel   The channel to add
     */
    void addToWatchlist(String profileId, Channel channel);

    /**
     * Remove from watchlist a Channel
     *
     * @param profileId The profile ID
     * @param channel   The channel
     */
    void removeFromWatchlist(String profileId, Channel channel);
}
