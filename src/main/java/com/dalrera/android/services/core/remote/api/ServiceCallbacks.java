/*
 * Declares start and stop hooks marked for calling on a worker thread rather than the main thread,
 * and only from code inside the library.
 */
package com.dalrera.android.services.core.remote.api;

import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

public interface ServiceCallbacks {

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    void onStart();

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    void onStop();
}
