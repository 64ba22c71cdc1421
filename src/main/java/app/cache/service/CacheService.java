/*
 * Declares the cache's read side: keyed values, status, session dimensions, event groups and
 * history. Most are offered both as LiveData observed on the UI thread and as blocking getters
 * meant for worker threads.
 */
package app.cache.service;

import android.arch.lifecycle.LiveData;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.DeliveryState;
import com.dalrera.android.services.common.api.data.Dimensions;
import com.dalrera.android.services.common.api.data.EntryGroup;
import com.dalrera.android.services.common.api.data.LongPair;
import com.dalrera.android.services.common.api.data.Status;

import java.util.List;

/**
 * The cache interface
 */
public interface CacheService {

    @AnyThread
    void registerListener(@NonNull DeliveryState deliveryState);

    /**
     * isReady and refresh carry no thread annotation, unlike the other members.
     */
    boolean isReady();
    void refresh();

    /**********************
     * Properties
     **********************/

    @NonNull
    @UiThread
    LiveData<String> observeValue(@NonNull String category, @Nullable String key);

    /**
     * The key may be null, and the result may be null, so callers must handle a missing value.
     */
    @Nullable
    @WorkerThread
    String getValue(@NonNull String category, @Nullable String key);

    @NonNull
    @UiThread
    LiveData<String> observeValueWithDefault(@NonNull String category, @NonNull String key, @Nullable String defaultValue);

    /*********************
     * Status
     *********************/

    @NonNull
    @UiThread
    LiveData<Status> observeStatus();

    /**
     * Nullable, unlike getEvents, which always returns a non-null list.
     */
    @Nullable
    @WorkerThread
    Status getStatus();

    /********************
     * Session
     ********************/

    @NonNull
    @UiThread
    LiveData<Dimensions> observeSession();

    /********************
     * Events
     ********************/

    @NonNull
    @UiThread
    LiveData<List<EntryGroup>> observeEvents();

    @NonNull
    @WorkerThread
    List<EntryGroup> getEvents();

    /**
     * The only observer with neither a thread nor a nullness annotation.
     */
    LiveData<LongPair> observeHistory();
}
