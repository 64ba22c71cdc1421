/*
 * Gives the collections screen its list of collection categories, the items of one collection and
 * whether a collection is available. The constructor gets a TvRepository from the application, and
 * every method passes its call straight to it.
 */
package com.welvelia.android.sfrplay.app.explore;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.Category;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.repository.TvRepository;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ViewModel of the explore collections screen.
 */
public class ExploreCollectionsViewModel extends AndroidViewModel {

    private static final Logger logger = LoggerFactory.getLogger(ExploreCollectionsViewModel.class);

    private final TvRepository repository;

    public ExploreCollectionsViewModel(Application application) {
        super(application);

        // The Application must implement ServiceProvider, or this cast throws ClassCastException
        // when the ViewModel is created.
        this.repository = ((ServiceProvider) getApplication()).getService(TvRepository.class);

    }

    /**
     * Calls the same repository method as getCollectionItems, but is package-private.
     */
    LiveData<List<Item>> observeCollectionItems(Category collection) {
        return repository.getCategoryItems(collection);
    }

    boolean isCollectionAvailable(Category collection) {
        return repository.isCategoryAvailable(collection);
    }


    public LiveData<List<Category>> getCollections() {
        return repository.getCollectionCategories();
    }

    public LiveData<List<Item>> getCollectionItems(Category collection) {
        return repository.getCategoryItems(collection);
    }

}
