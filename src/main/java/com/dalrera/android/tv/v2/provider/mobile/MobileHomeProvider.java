package com.dalrera.android.tv.v2.provider.mobile;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.v2.model.MobileCategoryDetail;
import com.dalrera.android.tv.v2.model.MobileCategoryTile;
import com.dalrera.android.tv.v2.model.MobileTile;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.Provider;

import java.util.List;

/**
 * Mobile home catalog: blocking calls return Either with the data on the left and a TvError on the
 * right, and they are never null.
 */
public interface MobileHomeProvider extends Provider, Connectable {
    /**
     * Fetch all home categories
     *
     * @param page numero de page
     * @param size taille de page
     * @return Either<List<MobileTile>, TvError> : Le gauche = catégories, le droite = erreur
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getCategories(@Nullable Integer page, @Nullable Integer size);

    /**
     * Fetch tiles for a given category id
     *
     * @param id   id de la catégorie
     * @param page numero de page
     * @param size taille de page
     * @return Either<List<MobileTile>, TvError> : tuiles de la catégorie demandée
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getTiles(@NonNull String id, @Nullable Integer page, @Nullable Integer size);

    /**
     * Observe les tiles pour une catégorie parente
     *
     * @param categoryTile categorie mère
     * @return LiveData<Either<List<MobileTile>, TvError>> : gauche = tuiles, droite = erreur
     */
    @NonNull
    @UiThread
    LiveData<Either<List<MobileTile>, TvError>> observeCategoryTiles(@NonNull MobileCategoryTile categoryTile);


    /**
     * Get tiles by page and size
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getTilesPage(@Nullable Integer page, @Nullable Integer size);


    /**
     * Get the tiles of a category by page
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getCategoryPage(@NonNull String catId, @Nullable Integer page, @Nullable Integer size);

    /**
     * Get highlights
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getHighlights();


    /**
     * Get contents by page
     */
    @NonNull
    @WorkerThread
    Either<List<Program>, TvError> getContentPage(@Nullable Integer page, @Nullable Integer size);

    /**
     * Search tiles by page
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getSearchPage(@NonNull String q, @Nullable Integer page, @Nullable Integer size);


    /**
     * Get tiles by tag
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getByTag(@NonNull String tag);


    /**
     * Get all contents
     */
    @NonNull
    @WorkerThread
    Either<List<Program>, TvError> getContents();


    /**
     * Observe all contents
     */
    @NonNull
    @UiThread
    LiveData<Either<List<Program>, TvError>> observeContents();


    /**
     * Get tiles by label
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getByLabel(@NonNull String label);

    /**
     * Get a category and its contents
     *
     */
    @NonNull
    @WorkerThread
    Either<MobileCategoryDetail, TvError> getCategoryDetail(@NonNull String categoryId);

    /**
     * Get all tiles of all categories
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getAllTiles();

    /**
     * Get all tiles of a category
     */
    @NonNull
    @WorkerThread
    Either<List<MobileTile>, TvError> getTilesByCategory(@NonNull String categoryId);
}
