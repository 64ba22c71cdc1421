package com.welvelia.androidtv.sfrplay.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Android view model for all home page rows.
 */
public class HomeRowsViewModel extends AndroidViewModel {

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(HomeRowsViewModel.class);

    /**
     * Fetched once in the constructor from the application's service registry and reused for every
     * row request.
     */
    @NonNull
    private ContentProvider2 provider;

    /**
     * create a view model for controlling homepage rows display
     *
     * @param application application instance
     */
    public HomeRowsViewModel(@NonNull Application application) {
        super(application);
        // The application must be a BaseApplication; any other Application type fails this cast.
        provider = ((BaseApplication) getApplication()).getService(ContentProvider2.class);
    }

    /**
     * @return recently viewed items
     */
    @NonNull
    public LiveData<List<Content>> getRecentRows() {
        // Each call asks the provider again, so callers should keep the returned LiveData rather
        // than calling this repeatedly.
        return provider.getRecentRows();
    }

    /**
     * @return popular items
     */
    @NonNull
    public LiveData<List<Content>> getPopularRows() {
        return provider.getPopularRows();
    }

    /**
     * @return live channels
     */
    @NonNull
    public LiveData<List<Content>> getChannelRows() {
        return provider.getChannelRows();
    }

    /**
     * @return replay channels
     */
    @NonNull
    public LiveData<List<Content>> getReplayRows() {
        // Delegates to the replay channel rows, not to getReplayRows, which takes a category.
        return provider.getReplayChannelRows();
    }

}
