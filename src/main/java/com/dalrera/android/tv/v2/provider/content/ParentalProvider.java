package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;

import java.util.List;

/**
 * Parental control view of content; every observable getter is declared NonNull, so callers
 * receive a LiveData even when no data has loaded yet.
 */
public interface ParentalProvider extends ContentDetailsProvider
{
    void disconnect();

    void reset();

    com.dalrera.android.tv.v2.model.content.Content loadContentDetails(com.dalrera.android.tv.v2.model.content.Content selectedContent);

    /**
     * Returns observer to user's favorites
     *
     * @return observer with asset
     */
    @UiThread
    @NonNull
    LiveData<List<Asset>> getFavorites();

    /**
     * Returns observer to user's recent
     *
     * @return observer with asset
     */
    @UiThread
    @NonNull
    LiveData<List<Asset>> getRecent();

    /**
     * Returns observer to suggested contents
     *
     * @return observer with asset
     */
    @UiThread
    @NonNull
    LiveData<List<Asset>> getSuggestions();

    /**
     * Returns the broadcasts of this channel
     * @param channel The channel
     * @return A live with broadcasts
     */
    @UiThread
    @NonNull
    LiveData<List<Identifiable>> observeBroadcasts(Asset channel);
    
    /**
     * Asks for parental clearance for a channel
     *
     * @param channel The channel
     * @return <code>true</code> if parental entered was OK
     */
    boolean isAvailable(Asset channel);

    /**
     * Reset parental
     */
    @UiThread
    void resetParental();
}
