/*
 * Exposes the session Record and an online flag. Each can be observed as LiveData on the UI thread
 * or read synchronously on a worker thread, and setOnline is marked callable from any thread.
 */
package app.cache.service;

import android.arch.lifecycle.LiveData;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Record;

public interface SessionSource {

    /**********************
     * Session
     **********************/

    @NonNull
    @UiThread
    LiveData<Record> observeSessionState();

    /**
     * Marked non-null, so callers on a worker thread get a Record without a null check.
     */
    @NonNull
    @WorkerThread
    Record getSession();

    @AnyThread
    void setOnline(boolean online);

    /**********************
     * Network
     **********************/

    @UiThread
    LiveData<Boolean> observeOnline();

    @WorkerThread
    boolean isOnline();
}
