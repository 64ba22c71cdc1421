package com.dalrera.android.tv.v2.provider.mobile;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;
import com.dalrera.android.tv.v2.provider.Connectable;
import com.dalrera.android.tv.v2.provider.Provider;

import java.util.List;

import app.tv.connection.annotation.Retryable;
import app.tv.mapping.ReleaseInfo;

/**
 * Interface for SportProvider
 */
public interface SportProvider extends Provider, Connectable
{
    /**
     * Observe the measured time to calibrate with local time
     */
    @NonNull
    @UiThread
    LiveData<Long> observeTime();


    /**
     * Observe the timers
     *
     * @return The timers
     */
    @UiThread
    @NonNull
    LiveData<ReleaseInfo> observeTimers();


    /**
     * Enabled refresh
     *
     * @param enabled true to enable refresh, false otherwise
     */
    @WorkerThread
    void setAutoRefresh(boolean enabled);


    /**
     * Returns the schedule to display taking account of what category is selected
     *
     * @return The current schedule to display
     */
    @UiThread
    @Retryable
    @NonNull
    LiveData<List<Content>> observeSchedule();

    /**
     * Returns the items to observe
     *
     * @return The items
     */
    @NonNull
    @UiThread
    LiveData<List<Program>> observeItems(boolean location);


    /**
     * Find a sport media
     *
     * @param channel The channel corresponding to the current entry
     */
    @Nullable
    @WorkerThread
    Program findDetail(@NonNull Channel channel);

    /**
     * Query all sport contents cache
     *
     * @return The cached sport contents
     */
    @WorkerThread
    @NonNull
    List<Content> getSportContents();

    /**
     * Sets whether we are loading
     *
     * @param loading indicates if we are loading or not
     */
    @WorkerThread
    void setLoading(boolean loading);


    /**
     * Reset sport data
     */
    @WorkerThread
    void resetSport();

    /**
     * Returns the data to observe for a media
     *
     * @return The live data to observe
     */
    @NonNull
    @UiThread
    LiveData<Program> observeDetail(@NonNull Channel channel);

    /**
     * Observe top level program
     *
     * @param content The content currently displayed
     * @return The Top level program or an error
     */
    @NonNull
    @UiThread
    LiveData<Either<Content, TvError>> observeProgram(@NonNull Content content);

    /**
     * Get top level program sync
     *
     * @param channel The content currently displayed
     * @return The top level program
     */
    @Nullable
    @WorkerThread
    Program getProgramOrNull(@NonNull Channel channel);


    /**
     * Look for statistics
     *
     * @param channel The channel
     * @param start   Broadcast start in ms
     * @param end     Broadcast end in ms
     * @return        The statistics
     */
    @NonNull
    @WorkerThread
    ChannelPrograms getStats(@NonNull Channel channel, long start, long end);

    /**
     * Clear cache
     */
    @WorkerThread
    void clearCache();
}
