/*
 * Declares the phone data source. Categories and their items or contents are observed through
 * LiveData, and the explore and home lists each have a refresh call. Favourites, ratings and
 * playback windows are read or written directly.
 */
package com.dalrera.android.tv.v2.repository;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.persistence.SyncStatus;
import com.dalrera.android.tv.v2.repository.base.guide.PlaybackWindow;
import java.util.List;

/**
 * Catalogue, home, explore and guide data of the phone version.
 */
public interface TvRepository {

    LiveData<List<Item>> getCategoryItems(Category category);

    boolean isCategoryAvailable(Category category);

    LiveData<List<Category>> getCollectionCategories();

    LiveData<List<Category>> getExploreCategories();

    LiveData<List<Category>> getExploreCategoriesWithDownloads();

    void refreshExploreCategories();

    LiveData<List<Content>> getHomeContents();

    void refreshHomeContents();

    void setFavorite(Item content, boolean favorite);

    boolean isFavorite(Item content);

    void setContentStatus(Content content, Content.UserRating status);

    LiveData<List<Category>> getChannelCategories(boolean activeOnly);

    LiveData<List<Content>> getCategoryContents(Category channel);

    LiveData<List<Category>> getAllChannelCategories();

    /**
     * Returns the window synchronously rather than as LiveData, built from the program, a start
     * date and a duration.
     */
    PlaybackWindow getPlaybackWindow(Program program, long startDate, long duration);

    /**
     * Observable sync state of the persisted data.
     */
    LiveData<SyncStatus> getSyncStatus();
}
