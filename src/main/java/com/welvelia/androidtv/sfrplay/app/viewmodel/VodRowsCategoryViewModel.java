package com.welvelia.androidtv.sfrplay.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Android {@link AndroidViewModel} for all rows and categories of vod.
 */
public class VodRowsCategoryViewModel extends AndroidViewModel {

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(VodRowsCategoryViewModel.class);

    private ContentProvider2 provider;

    private IContinueWatchingProvider continueWatchingProvider;

    /**
     * Create a {@link VodRowsCategoryViewModel} for a given {@link Application}
     *
     * @param application application instance
     */
    public VodRowsCategoryViewModel(@NonNull Application application) {
        super(application);
        // Both providers come from the application's service registry, so the application must be
        // a BaseApplication.
        provider = ((BaseApplication) getApplication()).getService(ContentProvider2.class);
        continueWatchingProvider = ((BaseApplication) getApplication()).getService(IContinueWatchingProvider.class);
    }

    /**
     * Limit and offset are passed unchanged to the provider for paging the continue watching list.
     */
    @NonNull
    public LiveData<List<IContinueWatchingProvider.ContinueWatchingItem>> getContinueWatching(int limit, int offset) {
        return continueWatchingProvider.getPageLiveData(limit, offset);
    }

    /**
     * @return the favorites row for VOD usage
     */
    @NonNull
    public LiveData<List<Identifiable>> getFavorites() {
        return provider.getFavorites();
    }

    /**
     * @return a list of categories
     */
    @NonNull
    public LiveData<List<Asset>> getCategories() {
        return provider.getCategories();
    }

    /**
     * @param category category to load
     * @return a list of rows for a category
     */
    @NonNull
    public LiveData<List<Identifiable>> getCategoryItems(Asset category) {
        // Results are scoped to the given category; the category is passed through as is.
        return provider.getRowsForCategory(category);
    }
}
