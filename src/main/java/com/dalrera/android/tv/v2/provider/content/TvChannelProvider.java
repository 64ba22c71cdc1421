package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;

import java.util.List;

/**
 * Channel list and EPG access; it also inherits setDetails and observeDetails, so implementations
 * must provide content details as well.
 */
public interface TvChannelProvider extends com.dalrera.android.tv.v2.provider.base.BaseContentProvider
{
    void disconnect();

    void resetState();

    com.dalrera.android.tv.v2.model.content.Content loadDetails(com.dalrera.android.tv.v2.model.content.Content content);

    LiveData<List<com.dalrera.android.tv.v2.model.content.Content>> observeSimilar(com.dalrera.android.tv.v2.model.content.Content content);

    void rate(com.dalrera.android.tv.v2.model.content.Content content, com.dalrera.android.tv.v2.model.content.Content.UserRating newRating);

    /**
     * Returns Live the list of TV Channels
     *
     * @return The live list
     */
    LiveData<List<Asset>> getChannels();

    /**
     * Observe the EPG (broadcast) of a channel
     * @return The live EPG
     */
    LiveData<List<Identifiable>> observeEpg(Asset channel);

    /**
     * Returns if the provider can deliver TV channels.
     *
     * @return True if we have got channels, false otherwise
     */
    @WorkerThread
    boolean hasChannels();

    /**
     * Reset the channels
     */
    void reset();

    /**
     * Refresh the Asset EPG cache
     */
    void refresh();

    /**
     * Is Favorite
     *
     * @param asset The asset to test
     * @return <code>true</code> if it's a favorite
     */
    boolean isFavorite(Asset asset);

    /**
     * Is Favorite by ID
     *
     * @param channelId The Channel Identifier to test
     * @return <code>true</code> if it's a favorite
     */
    boolean isFavoriteById(String channelId);
}
