/*
 * Supplies executors by role (main thread, network, disk, background). Every getter may be called
 * from any thread and returns a non-null executor.
 */
package app.cache.executor;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

public interface ExecutorProvider {

    @AnyThread
    @NonNull
    Executor getMainThreadExecutor();

    @AnyThread
    @NonNull
    Executor getNetworkExecutor();

    @AnyThread
    @NonNull
    Executor getDiskExecutor();

    @AnyThread
    @NonNull
    Executor getBackgroundExecutor();
}
