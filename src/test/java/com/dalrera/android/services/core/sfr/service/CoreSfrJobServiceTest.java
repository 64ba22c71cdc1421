/*
 * Runs the core services under Robolectric against a local HTTP backend, with ShadowJobWork
 * standing in for job scheduling. The first test stops the only activity, calls ShadowJobWork.run
 * and counts the rows written to the CDN database. The second checks that a tutorial request hands
 * its network work to an executor and returns before that work runs, then that the failed sync
 * yields exactly one empty list. A single worker thread fills three of the four AppExecutors slots
 * and also runs the database queries; the fourth slot runs tasks inline.
 */
package com.dalrera.android.services.core.sfr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import app.cache.CacheConfig;
import app.cache.executor.AppExecutors;
import app.cdn.repository.CdnDatabaseProvider;

import backend.Backend;

import com.dalrera.android.services.core.service.ShadowJobWork;
import com.dalrera.android.services.core.sfr.api.data.Tutorial;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;

import core.sfr.CoreServices;
import core.sfr.TutorialProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The CDN jobs, scheduled when the last activity stops, store the CDN configuration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowJobWork.class, qualifiers = "fr")
public class CoreSfrJobServiceTest {

    /**
     * One thread, so tasks on it run one at a time in submission order; tearDown shuts it down.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Backend backend;
    private CdnDatabase database;

    @Before
    public void setUp() throws Exception {
        // ShadowJobWork is used through static calls, so it is reset before each test.
        ShadowJobWork.reset();
    }

    @After
    public void tearDown() {
        backend.stop();
        // shutdownNow interrupts any task still running on the worker.
        worker.shutdownNow();
    }

    @Test
    public void jobsStoreTheSplashTheApplicationsAndTheMoreInfo() throws Exception {
        backend = new Backend().start(0);
        CacheConfig settings = CacheConfig.builder().setContext(RuntimeEnvironment.getApplication())
                .setExecutors(new AppExecutors(worker, worker, worker, Runnable::run)).setName(backend.url() + "cdn/").build();
        CoreServices.builder().withSettings(settings).withSplashSettings().withApplication().withMoreInfo().build();
        // Setting up, pausing and stopping the only activity schedules the jobs, which
        // ShadowJobWork.run then executes.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        ShadowJobWork.run();

        database = new CdnDatabaseProvider(settings, false).getDatabase();
        assertEquals(1, count("dalrera_core_sfr_splash_settings"));
        assertEquals(1, count("dalrera_core_sfr_splash_pictures"));
        assertEquals(2, count("dalrera_core_sfr_application"));
        assertEquals(2, count("dalrera_core_sfr_more_info"));
        database.close();
    }

    /** With no tutorial stored, the main thread goes on while the sync runs; a failed sync gives an empty list. */
    @Test
    public void tutorialsSyncWithoutHoldingTheMainThread() throws Exception {
        backend = new Backend().start(0);
        // Every request under /cdn/ gets status 500, so the tutorial sync fails.
        backend.fail("/cdn/", 500);
        // go holds the handed-off task until the test releases it, so the test can see the caller
        // went on without it.
        CountDownLatch go = new CountDownLatch(1);
        AtomicBoolean handed = new AtomicBoolean();
        AtomicBoolean ran = new AtomicBoolean();
        ExecutorService network = Executors.newSingleThreadExecutor();
        CacheConfig settings = CacheConfig.builder().setContext(RuntimeEnvironment.getApplication())
                .setExecutors(new AppExecutors(worker, task -> {
                    handed.set(true);
                    network.execute(() -> {
                        try {
                            // Waits at most 5 s; on timeout the task still runs, and only an
                            // interrupt skips it.
                            go.await(5, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            return;
                        }
                        ran.set(true);
                        task.run();
                    });
                }, worker, Runnable::run)).setName(backend.url() + "cdn/").build();
        CoreServices.builder().withSettings(settings).build();

        List<List<Tutorial>> seen = new ArrayList<>();
        // seen::add records every emission, empty lists included, so the size check below counts
        // emissions exactly.
        TutorialProvider.getApi().getTutorials(false).observeForever(seen::add);
        await(handed::get);
        // The task reached the executor but has not run, so getTutorials returned without waiting
        // for the sync.
        assertFalse(ran.get());

        // Releasing the latch lets the queued sync run against the failing backend.
        go.countDown();
        await(() -> !seen.isEmpty());
        // The latch is already released, so this only ends the network thread.
        network.shutdownNow();
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).isEmpty());
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    private static void await(BooleanSupplier done) throws Exception {
        // Each pass runs main-looper tasks due within the next 100 ms, then sleeps 20 ms so other
        // threads can progress, for about 10 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Fails the test when the deadline passed before the condition held.
        assertTrue(done.getAsBoolean());
    }

    private int count(String table) throws Exception {
        // Runs the query on the worker after whatever is already queued there; get blocks until it
        // is done and rethrows a failure wrapped in ExecutionException.
        return worker.submit(() -> {
            // The table name is concatenated in because SQL cannot bind identifiers; the cursor is
            // closed by try-with-resources.
            try (Cursor c = database.query("SELECT count(*) FROM " + table, null)) {
                // count(*) always returns exactly one row, so moveToFirst finds it.
                c.moveToFirst();
                return c.getInt(0);
            }
        }).get();
    }
}
