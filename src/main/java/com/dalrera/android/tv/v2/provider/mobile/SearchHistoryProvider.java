package com.dalrera.android.tv.v2.provider.mobile;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.Provider;

import java.util.List;

/**
 * Query-based suggestions; the query must not be null, and the returned list is never null, so
 * empty means no match.
 */
public interface SearchHistoryProvider extends Provider, Connectable
{
    /**
     * Get suggestions based on a query
     *
     * @param query The query to look for
     * @return      The suggestions
     */
    @NonNull
    @WorkerThread
    List<Asset> getSuggestions(@NonNull String query);
}
