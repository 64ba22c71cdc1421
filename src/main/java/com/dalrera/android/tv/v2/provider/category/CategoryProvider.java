package com.dalrera.android.tv.v2.provider.category;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.provider.Provider;

import java.util.List;

/**
 * VOD catalog categories shown by the on-demand browse rows and the youth screen (implemented by
 * the content provider).
 */
public interface CategoryProvider extends Provider {

    /**
     * VOD catalog categories.
     */
    LiveData<List<Asset>> getCategories();

    /**
     * VOD catalog categories with the entries of the provider catalogs.
     */
    LiveData<List<Asset>> getCatalogCategories();
}
