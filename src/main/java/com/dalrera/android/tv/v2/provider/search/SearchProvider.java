/*
 * Declares a search source with a connect, disconnect and reset lifecycle. Results reach observers
 * through LiveData after updateQuery, while searchSync returns its results directly to the caller.
 */
package com.dalrera.android.tv.v2.provider.search;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Content;

import java.util.List;

/**
 * Text search of the content facade: moods and their contents, suggestions while typing, results
 * of the current query and a search inside one section.
 */
public interface SearchProvider {

    void connect(boolean forceReconnect);

    void disconnect();

    void reset();

    void refreshMoods();

    LiveData<List<Asset>> getMoods();

    LiveData<List<Content>> getMoodContents(Asset mood);

    LiveData<List<String>> getSuggestions();

    LiveData<List<Asset>> getSearchResults();

    List<Asset> searchSync(String keywords);

    /**
     * The isSubmission flag tells a submitted query apart from keystrokes made while typing.
     */
    void updateQuery(String keywords, boolean isSubmission);

    LiveData<List<Content>> searchInContext(Asset.Section type, String keywords);
}
