/*
 * Declares search over channel programs, giving results either as LiveData to observe or as a
 * plain list fetched on a worker thread; the list and the observed assets both take a flag for
 * including thematic entries.
 */
package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.base.SubscriptionProvider;

import java.util.List;

import app.tv.connection.annotation.Retryable;

public interface SearchProvider extends SubscriptionProvider
{
    // -----------
    // Constants
    // -----------

    int SEARCH_NONE = -1;

    /**
     * A fixed pseudo-channel whose id is SEARCH_NONE written as text, so "-1", placed in the
     * thematic channel section.
     */
    Asset SEARCH_CHANNEL = Asset.builder().withId(String.valueOf(SEARCH_NONE)).withSection(Asset.Section.CHANNEL_THEMATIC).withTitle("Recherche").build();

    @Retryable
    LiveData<List<Content>> searchPrograms(Asset channel);

    @WorkerThread
    List<Content> getSearchResults(boolean includingThematic);

    @Retryable
    LiveData<List<Asset>> observeSearch(boolean includingThematic);

    boolean hasResults();

    @WorkerThread
    boolean isSearching();
}
