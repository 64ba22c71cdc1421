/*
 * Static helpers shared by the provider tests. start and stop run the Backend once per test class.
 * provider reads providers from the running PlayApplication, and onWorker runs blocking calls off
 * the main thread. settle, await, awaitUntil and idle drive Robolectric's main looper with short
 * sleeps, so callbacks and LiveData updates posted there get delivered.
 */
package app.home.provider;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.Provider;
import com.welvelia.androidtv.sfrplay.PlayApplication;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up shared by the provider tests: the stand-in back end the Application is pointed at, the
 * providers as the Application hands them out, and a worker thread for the @WorkerThread calls.
 */
final class StandIn {

    /**
     * Shared by every test in a class; failures set on it persist until they are reset.
     */
    static Backend backend;

    /** Before the Application is created, which reads the back-end address at its start. */
    static void start() throws IOException {
        backend = Backend.startForProgram();
    }

    static void stop() {
        backend.stopForProgram();
    }

    static <T extends Provider> T provider(Class<T> type) {
        return ((PlayApplication) RuntimeEnvironment.getApplication()).getProvider(type);
    }

    static <T> T onWorker(Callable<T> call) throws Exception {
        // A fresh single-thread executor is made per call. get waits up to 60 s and either
        // rethrows the call's failure wrapped in ExecutionException or throws TimeoutException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get(60, TimeUnit.SECONDS);
        } finally {
            // shutdown in finally lets the thread end even after a timeout, though it does not
            // interrupt a call that is still running.
            worker.shutdown();
        }
    }

    /** Runs the main looper until the calls started in the background are answered (no new one for half a second). */
    static void settle() throws InterruptedException {
        int count = -1;
        // Stops when two reads half a second apart see the same request count, or after 40 rounds
        // (about 20 s). Example: counts 3, 5, 5 stop at the third check.
        for (int i = 0; i < 40 && count != backend.requests().size(); i++) {
            count = backend.requests().size();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The error the ErrorReporter shows, cleared now: it then holds the first one reported from here on. */
    static LiveData<TvError> currentError() {
        return provider(ErrorReporter.class).getCurrentError();
    }

    /** Runs the main looper until the value is there (at most 20 s). */
    static <T> T await(LiveData<T> data, T other) throws InterruptedException {
        // A value that is still null, or the same instance as other, counts as not yet there.
        // After 200 rounds of 100 ms the value is returned as it is, with no assertion.
        for (int i = 0; i < 200 && (data.getValue() == null || data.getValue() == other); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    /** Observes the value, running the main looper, until the condition holds (at most 5 s); fails if it does not. */
    static <T> T awaitUntil(LiveData<T> data, Predicate<T> done) throws Exception {
        // An empty observer makes the LiveData active, since some LiveData compute or forward
        // values only while observed.
        Observer<T> observer = v -> { };
        data.observeForever(observer);
        // 500 rounds of idle, each sleeping 10 ms, give at least 5 s.
        for (int i = 0; i < 500 && (data.getValue() == null || !done.test(data.getValue())); i++) {
            idle();
        }
        data.removeObserver(observer);
        assertTrue("value not reached: " + data.getValue(), data.getValue() != null && done.test(data.getValue()));
        return data.getValue();
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives worker threads time to post their results before the next looper run.
        Thread.sleep(10);
    }
}
