package com.dalrera.android.tv.v2.provider.mobile;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.MobileCategoryDetail;
import com.dalrera.android.tv.v2.model.MobileCategoryTile;
import com.dalrera.android.tv.v2.model.MobileTile;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.replay.ReplayHomeContents;
import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.Provider;

import java.util.List;

/**
 * Replay catalog: LiveData methods deliver Either results, and the blocking methods return plain
 * values and run on worker threads.
 */
public interface ReplayProvider extends Provider, Connectable
{
    // ----------------------------------------
    // Live Data to Observe (LiveData)
    // ----------------------------------------

    /**
     * Observe Home Contents
     */
    @NonNull
    @UiThread
    LiveData<Either<ReplayHomeContents, TvError>> observeHomeContents();


    /**
     * Get Replay channels
     */
    @NonNull
    @UiThread
    LiveData<Either<List<Asset>, TvError>> observeChannels();


    /**
     * Observe contents of a Program - Replays
     * - Get the program media detail (show) for a replay
     *
     * @param program Pass the Program item
     *
     */
    @NonNull
    @UiThread
    LiveData<Either<Content, TvError>> observeTileProgram(@NonNull MobileTile program);

    /**
     * Observe contents details of a Program (show) - Replays
     * - Get the program details (show) for a replay
     *
     * @param program Pass the program media
     */
    @NonNull
    @UiThread
    LiveData<Either<Content, TvError>> observeReplay(@NonNull Content program);


    /**
     * Observes the category detail behind a tile; the tile must not be null.
     */
    @NonNull
    @UiThread
    LiveData<Either<MobileCategoryDetail, TvError>> observeTileDetail(@NonNull MobileTile tileDetail);

    /**
     * Get a category with its contents
     *
     * @param category Pass the category
     * @return MobileCategoryDetail
     */
    @NonNull
    @UiThread
    LiveData<Either<MobileCategoryDetail, TvError>> observeCategory(@NonNull MobileCategoryTile category);





    // ------------------------------------------
    // Non Live Data to observe (Blocking query)
    // ------------------------------------------

    /**
     * GET Replay Channels
     * @return the list of Replay Channels
     */
    @NonNull
    @WorkerThread
    List<Asset> getReplayChannels();

    /**
     * GET contents details of a Program (show) - Replays
     * - Get the program details (show) for a replay
     *
     * @param program Pass the program media
     * @return The program details
     */
    @NonNull
    @WorkerThread
    Content getReplayProgram(@NonNull Content program);
}
