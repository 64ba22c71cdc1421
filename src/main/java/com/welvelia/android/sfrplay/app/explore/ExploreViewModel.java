/*
 * Gives the explore screen its category list and a refresh call, backed by a TvRepository and a
 * DownloadPolicy. Both come from the application in the constructor. The policy decides which of
 * two repository lists getContent returns.
 */
package com.welvelia.android.sfrplay.app.explore;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.repository.TvRepository;
import com.welvelia.android.sfrplay.app.services.DownloadPolicy;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ViewModel of the explore screen.
 */
public class ExploreViewModel extends AndroidViewModel {


    private static final Logger logger = LoggerFactory.getLogger(ExploreViewModel.class);
    private TvRepository repository;
    private DownloadPolicy settings;

    public ExploreViewModel(Application application) {
        super(application);
        this.repository = ((ServiceProvider) getApplication()).getService(TvRepository.class);
        // Depends on the same ServiceProvider cast as the line above, so the Application must
        // provide both services.
        this.settings = ((ServiceProvider) getApplication()).getService(DownloadPolicy.class);
    }

    /** Get explore collections */
    LiveData<List<Category>> getContent() {
        // The policy is read on each call, not cached. If the setting changes, the screen only
        // switches between the two lists when getContent is called again.
        if (isFeatureEnabled()) {
            return repository.getExploreCategoriesWithDownloads();
        } else {
            return repository.getExploreCategories();
        }
    }


    void refresh() {
        // Returns nothing; it only asks the repository to refresh the explore categories.
        repository.refreshExploreCategories();
    }

    public boolean isFeatureEnabled() {
        return settings.isEnabled();
    }


}
