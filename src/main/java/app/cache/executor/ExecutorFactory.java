/*
 * Builds the thread pools that AppExecutors' no-argument constructor uses. Pool settings sit in
 * static holder classes, which the JVM initializes only when a factory method first touches them.
 * Every pool names its threads through NamedThreadFactory. The computation and io pools are
 * ErrorReportingExecutor instances, which pass submission failures to an ErrorHandler instead of
 * throwing.
 */
package app.cache.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class ExecutorFactory {

    /**
     * Read once, when the class is initialized; the pool sizes below are derived from it.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    @NonNull
    protected static ErrorReportingExecutor createComputationExecutor() {
        // The queue and thread factory are static holder fields, so every executor returned by
        // this method shares one work queue and one thread counter.
        return new ErrorReportingExecutor(
                ComputationHolder.CORE_POOL_SIZE,
                ComputationHolder.MAX_POOL_SIZE,
                ComputationHolder.DEFAULT_KEEP_ALIVE,
                TimeUnit.SECONDS,
                ComputationHolder.queue,
                ComputationHolder.threadFactory);
    }

    @NonNull
    protected static ErrorReportingExecutor createIoExecutor() {
        return new ErrorReportingExecutor(
                IoHolder.CORE_POOL_SIZE,
                IoHolder.MAX_POOL_SIZE,
                IoHolder.KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                IoHolder.queue,
                IoHolder.threadFactory
        );
    }

    @NonNull
    protected static ExecutorService createSerialExecutor() {
        // Runs tasks one at a time, in submission order, on a single "Serial" thread.
        return Executors.newSingleThreadExecutor(SerialHolder.SERIAL_THREAD_FACTORY);
    }

    private static class ComputationHolder {

        public static final int DEFAULT_KEEP_ALIVE = 1;
        public static final int QUEUE_CAPACITY = 128;
        /**
         * With 4 CPUs the core size is 5 and the maximum is 9. ThreadPoolExecutor adds threads
         * beyond the core only once the 128-slot queue is full, and rejects further tasks once 9
         * threads are busy.
         */
        public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
        public static final int MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;

        private static final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
        private static final ThreadFactory threadFactory = new NamedThreadFactory("Computation");
    }

    private static class IoHolder {

        public static final int CORE_POOL_SIZE = 0;
        public static final int MAX_POOL_SIZE = Integer.MAX_VALUE;
        public static final int KEEP_ALIVE_SECONDS = 60;

        /**
         * A SynchronousQueue holds no tasks, so each submission goes to an idle thread or starts a
         * new one. The maximum is unbounded, and core 0 lets idle threads end after 60 seconds.
         */
        private static final SynchronousQueue<Runnable> queue = new SynchronousQueue<Runnable>();
        private static final ThreadFactory threadFactory = new NamedThreadFactory("io");
    }

    private static class SerialHolder {
        private static final ThreadFactory SERIAL_THREAD_FACTORY = new NamedThreadFactory("Serial");
    }

    /**
     * Creates non-daemon, normal priority threads named with a prefix and a counter
     */
    private static class NamedThreadFactory implements ThreadFactory {

        private final ThreadGroup group;
        /**
         * Starts at 1, so threads are named like "io #1", "io #2"; getAndIncrement keeps the
         * numbers distinct across threads.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        private NamedThreadFactory(@NonNull String name) {
            SecurityManager manager = System.getSecurityManager();
            this.namePrefix = name;
            // Uses the security manager's thread group when one is installed, otherwise the group
            // of whichever thread first creates this factory.
            group = manager != null ? manager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // A stack size of 0 leaves the choice to the VM.
            Thread thread = new Thread(group, r, namePrefix + " #" + threadNumber.getAndIncrement(), 0);

            // New threads inherit the daemon flag and priority of the creating thread, so both are
            // reset here to non-daemon and NORM_PRIORITY.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

    /**
     * Thread pool that reports errors thrown while submitting a task
     */
    static class ErrorReportingExecutor extends ThreadPoolExecutor {

        private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ErrorReportingExecutor.class);

        private ErrorHandler errorHandler = null;

        public ErrorReportingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }

        public void setErrorHandler(@Nullable ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
        }

        @Override
        public void execute(Runnable command) {
            // Catches only failures raised while handing off the task, such as a rejection when
            // the pool is saturated; exceptions thrown by the task itself occur later on a worker
            // thread.
            try {
                super.execute(command);
            } catch (Throwable throwable) {
                // With no handler set, the failure is dropped and the caller sees neither an
                // exception nor a report.
                ErrorHandler handler = errorHandler;
                if (handler != null) {
                    handler.onError(throwable);
                }
            }
        }
    }

}
