/*
 * Callback that takes a non-null Event and is marked callable from any thread.
 */
package app.cache.service;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;

import com.dalrera.android.services.common.api.data.Event;

public interface CacheEventListener {

    @AnyThread
    void onEvent(@NonNull Event event);
}
