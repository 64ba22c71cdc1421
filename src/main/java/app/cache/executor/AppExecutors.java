/*
 * Bundles four executors behind ExecutorProvider and acts as the error sink for pooled executors.
 * The constructor registers this object as the error handler of any ErrorReportingExecutor passed
 * as the disk or network executor. Their submission failures then reach onError, which forwards
 * them to the handler set through setErrorHandler, if there is one. INSTANCE runs every task
 * synchronously on the calling thread. The no-argument constructor instead builds thread pools
 * from ExecutorFactory and a main-looper executor.
 */
package app.cache.executor;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.util.concurrent.Executor;

/**
 * Executor pools for disk, network, background and main thread tasks.
 */
public class AppExecutors implements ExecutorProvider, ErrorHandler {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AppExecutors.class);

    // Runs tasks directly on the calling thread, errors are swallowed.
    @NonNull
    private final static Executor DIRECT_EXECUTOR = new Executor() {

        @Override
        public void execute(@NonNull Runnable command) {
            // Any Throwable from the task, Errors included, stops here, so callers of INSTANCE
            // never see a task's failure.
            try {
                command.run();
            } catch (Throwable e) {
            }
        }
    };

    // For disk IO
    @NonNull
    private final Executor diskIO;

    // For network IO
    @NonNull
    private final Executor networkIO;

    // For main thread
    @NonNull
    private final Executor mainThread;

    // For other purpose
    @NonNull
    private final Executor background;

    /**
     * All four roles share DIRECT_EXECUTOR, so disk, network, background and main-thread work all
     * run inline on the caller's thread.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final AppExecutors INSTANCE = new AppExecutors(DIRECT_EXECUTOR, DIRECT_EXECUTOR, DIRECT_EXECUTOR, DIRECT_EXECUTOR);

    /**
     * Stays null until setErrorHandler is called; until then onError drops every report.
     */
    private ErrorHandler errorHandler = null;

    public AppExecutors(@NonNull Executor diskIO, @NonNull Executor networkIO, @NonNull Executor background, @NonNull Executor mainThread) {
        // Only the disk and network executors are wired for error reports; the background and
        // main-thread executors are never given this handler.
        if (diskIO instanceof ExecutorFactory.ErrorReportingExecutor) {
            ((ExecutorFactory.ErrorReportingExecutor) diskIO).setErrorHandler(this);
        }
        if (networkIO instanceof ExecutorFactory.ErrorReportingExecutor) {
            ((ExecutorFactory.ErrorReportingExecutor) networkIO).setErrorHandler(this);
        }
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
        this.background = background;
    }

    @AnyThread
    @NonNull
    @Override
    public Executor getMainThreadExecutor() {
        return mainThread;
    }

    @AnyThread
    @NonNull
    @Override
    public Executor getNetworkExecutor() {
        return networkIO;
    }

    @AnyThread
    @NonNull
    @Override
    public Executor getDiskExecutor() {
        return diskIO;
    }

    @AnyThread
    @NonNull
    @Override
    public Executor getBackgroundExecutor() {
        return background;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setErrorHandler(@Nullable ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void onError(Throwable throwable) {
        // Reads the field into a local once, so a concurrent setErrorHandler(null) cannot clear it
        // between the null check and the call.
        ErrorHandler handler = this.errorHandler;
        if (handler != null) {
            handler.onError(throwable);
        }
    }

    public AppExecutors() {
        // Arguments follow the constructor's order, so the computation pool becomes the disk
        // executor, the io pool the network executor, and the single-thread serial executor the
        // background executor.
        this(ExecutorFactory.createComputationExecutor(),
                ExecutorFactory.createIoExecutor(),
                ExecutorFactory.createSerialExecutor(),
                new MainThreadExecutor()
        );
    }

    // Posts tasks to the main looper.
    private static class MainThreadExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // Handler.post queues the task on the main looper and returns at once, even when
            // called from the main thread.
            handler.post(command);
        }
    }
}
