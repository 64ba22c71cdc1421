/*
 * Checks that the CDN jobs store their data. Core services are built with their splash,
 * application and more-info parts against a Backend, and the only activity is stopped so that the
 * jobs are enqueued. ShadowJobWork then runs the jobs, and row counts of the resulting tables are
 * read back. Database reads go through the same single-thread worker the services use.
 */
package com.dalrera.android.services.core.sfr.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import app.cache.CacheConfig;
import app.cache.executor.AppExecutors;
import app.cdn.repository.CdnDatabaseProvider;

import backend.Backend;

import com.dalrera.android.services.core.service.ShadowJobWork;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;

import core.sfr.CoreServices;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The CDN jobs, scheduled when the last activity stops, store the CDN configuration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowJobWork.class, qualifiers = "fr")
public class CoreSfrJobServiceTest {

    /**
     * Three of the services' executors and the count queries share this one thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Backend backend;
    private CdnDatabase database;

    @Before
    public void setUp() throws Exception {
        ShadowJobWork.reset();
    }

    @After
    public void tearDown() {
        backend.stop();
        worker.shutdownNow();
    }

    @Test
    public void jobsStoreTheSplashTheApplicationsAndTheMoreInfo() throws Exception {
        backend = new Backend().start(0);
        CacheConfig settings = CacheConfig.builder().setContext(RuntimeEnvironment.getApplication())
                .setExecutors(new AppExecutors(worker, worker, worker, Runnable::run)).setName(backend.url() + "cdn/").build();
        // The settings name is the back end's url plus cdn/, so the jobs fetch from this test's
        // Backend.
        CoreServices.builder().withSettings(settings).withSplashSettings().withApplication().withMoreInfo().build();
        // Pausing and stopping the one started activity is what enqueues the jobs that run next.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        ShadowJobWork.run();

        // A second provider over the same settings opens the database the jobs wrote.
        database = new CdnDatabaseProvider(settings, false).getDatabase();
        assertEquals(1, count("dalrera_core_sfr_splash_settings"));
        assertEquals(1, count("dalrera_core_sfr_splash_pictures"));
        // The counts match the back end's data: one splash settings row and one picture, two
        // applications and two more-info entries.
        assertEquals(2, count("dalrera_core_sfr_application"));
        assertEquals(2, count("dalrera_core_sfr_more_info"));
        database.close();
    }

    private int count(String table) throws Exception {
        return worker.submit(() -> {
            // The table name is concatenated into the SQL, so only the fixed names above should be
            // passed. count(*) always yields one row, so moveToFirst finds it.
            try (Cursor c = database.query("SELECT count(*) FROM " + table, null)) {
                c.moveToFirst();
                return c.getInt(0);
            }
        }).get();
    }
}
