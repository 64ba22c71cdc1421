/*
 * Singleton front for remote configuration values. Both reads fetch the cache service on each call
 * and pass the key and default through unchanged: getLiveValue returns an observable for the UI
 * thread and getValue does a direct read meant for worker threads. The class holds no state of its
 * own.
 */
package com.dalrera.android.services.core;

import android.arch.lifecycle.LiveData;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.cache.service.CacheService;
import app.core.services.LoggerAccessor;

/**
 * Remote configuration values: the key/value entries received with the init app response and
 * stored by the services core. Reads go to the cache service of the initialized services.
 */
public final class RemoteConfigService {

    /**
     * Created eagerly with the class and never replaced. The class has no fields, so sharing the
     * instance across threads needs no locking.
     */
    private static final RemoteConfigService INSTANCE = new RemoteConfigService();

    private RemoteConfigService() {
    }

    /**
     * @return the remote configuration service
     */
    @AnyThread
    @NonNull
    public static RemoteConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * Observe a remote value.
     *
     * @param key          value key
     * @param defaultValue value given while none is stored
     * @return live value
     */
    @UiThread
    @NonNull
    public LiveData<String> getLiveValue(@NonNull String key, @Nullable String defaultValue) {
        // The cache service decides what the LiveData emits before and after a value is stored;
        // this method only forwards the key and default.
        return getCacheService().observeValue(key, defaultValue);
    }

    /**
     * Read a remote value.
     *
     * @param key          value key
     * @param defaultValue value returned when none is stored
     * @return the stored value or the default one
     */
    @WorkerThread
    @Nullable
    public String getValue(@NonNull String key, @Nullable String defaultValue) {
        return getCacheService().getValue(key, defaultValue);
    }

    @NonNull
    private static CacheService getCacheService() {
        return LoggerAccessor.getLogger();
    }
}
