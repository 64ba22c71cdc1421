/*
 * Gives the on-demand screens LiveData from the application's ContentProvider2 and keeps two row
 * caches that survive view recreation. The provider instance is looked up on every call.
 * hasUserChanged compares it by identity with the last one seen; on a change it empties both
 * caches and raises clearRows, which shouldClearRows hands out once. getContentLiveData and
 * getAllContents run that check before reading, but the catalog and category methods do not.
 */
package com.welvelia.androidtv.vod.ondemand;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ListRow;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.common.GridFragmentHost;

import java.util.HashMap;
import java.util.List;

/**
 * View model of the on-demand screens (discover, my channels, category rows). It hands out the
 * contents of the application's content provider and keeps the built rows across view
 * recreations, so a tab shown again reuses its rows.
 */
public class OnDemandViewModel extends AndroidViewModel {

    /**
     * Rows of the discover tab, by row key
     */
    private final HashMap<String, ListRow> primaryRowCache = new HashMap<>();

    /**
     * Rows of the my channels tab, by row key
     */
    private final HashMap<String, ListRow> secondaryRowCache = new HashMap<>();

    /**
     * Provider the contents were last asked from; another instance means another user session
     */
    private ContentProvider2 lastProvider;

    /**
     * Set by hasUserChanged and reset only by shouldClearRows, so a change noticed through any
     * caller stays pending until the screen asks.
     */
    private boolean clearRows = false;

    /**
     * Store filter; null shows every store, available or not
     */
    @Nullable
    private String filter;

    public OnDemandViewModel(@NonNull Application application) {
        super(application);
    }

    private ContentProvider2 getContentProvider() {
        // The Application must implement GridFragmentHost, or this cast throws.
        return ((GridFragmentHost) getApplication()).getProvider(ContentProvider2.class);
    }

    /**
     * @return true (once) when the content provider changed since the last call, i.e. the user
     * session changed; the row caches are then dropped and the next channel emission clears the rows
     */
    public boolean hasUserChanged() {
        ContentProvider2 current = getContentProvider();
        // The first call only records the provider, since lastProvider starts null. With provider
        // P1 and then P2: the first call returns false, the second returns true and empties the
        // caches, and the third returns false again.
        boolean changed = lastProvider != null && lastProvider != current;
        lastProvider = current;
        if (changed) {
            primaryRowCache.clear();
            secondaryRowCache.clear();
            clearRows = true;
        }
        return changed;
    }

    /**
     * @return true (once) when the displayed rows must be dropped before new ones are added
     */
    public boolean shouldClearRows() {
        // The check runs first so that a session change noticed right now is reported in this same
        // call.
        hasUserChanged();
        boolean result = clearRows;
        clearRows = false;
        return result;
    }

    @Nullable
    public String getFilter() {
        return filter;
    }

    public void setFilter(@Nullable String filter) {
        this.filter = filter;
    }

    public HashMap<String, ListRow> getPrimaryRowCache() {
        // The live map is returned, so callers add and read rows in it directly.
        return primaryRowCache;
    }

    public HashMap<String, ListRow> getSecondaryRowCache() {
        return secondaryRowCache;
    }

    /**
     * @return the rows of the discover tab (continue watching, the configured discover rows and
     * the recommendations), each with its contents
     */
    public LiveData<List<Asset>> getContentLiveData() {
        hasUserChanged();
        // lastProvider was set by hasUserChanged just above, so it is never null here.
        return lastProvider.getParentalAssets();
    }

    /**
     * @return the stores shown as rows of the my channels tab: the VOD and replay catalogs
     */
    public LiveData<List<Asset>> getAllContents() {
        hasUserChanged();
        return lastProvider.getCatalogCategories();
    }

    /**
     * @return the categories of a VOD catalog
     */
    public LiveData<List<Identifiable>> getCategoryItems(@NonNull Asset catalog) {
        return getContentProvider().getCategoryItems(catalog);
    }

    /**
     * @return the sub categories of a replay catalog
     */
    public LiveData<List<Identifiable>> getSubCategoryItems(@NonNull Asset catalog) {
        // Replay catalogs and replay categories both go through getReplayItems; only the argument
        // differs.
        return getContentProvider().getReplayItems(catalog);
    }

    /**
     * @return the contents (sub categories or videos) of a replay catalog or category
     */
    public LiveData<List<Identifiable>> getCategoryContents(@NonNull Asset category) {
        return getContentProvider().getReplayItems(category);
    }

    /**
     * @return the contents of a category, shown as one row
     */
    public LiveData<List<Identifiable>> getContents(@NonNull Asset category) {
        return getCategoryContents(category);
    }
}
