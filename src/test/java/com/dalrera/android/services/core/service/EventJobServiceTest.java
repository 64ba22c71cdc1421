/*
 * Checks session events from end to end. Services are built as the Application builds them, a
 * session is recorded and uploaded, and then the requests the Backend received and the sessions
 * left in the database are checked. The services' first three executors are one single-thread
 * worker and the fourth runs tasks inline, so the worker also serves to read the database and to
 * wait for queued service work. Uploads go through ShadowJobWork, so nothing is sent until run()
 * is called. The retry test takes a port with nothing listening, lets the upload fail, then starts
 * the Backend on that port and runs EventJobService by hand.
 */
package com.dalrera.android.services.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.os.Bundle;
import android.os.Looper;

import app.cache.CacheConfig;
import app.cache.executor.AppExecutors;
import app.core.ServicesManager;
import app.core.SessionManager;
import app.core.services.ServicesInitializer;

import backend.Backend;
import backend.ConfigHandler;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.Trigger;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

/** The session jobs: EventService records and uploads the events, EventJobService retries a failed upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowJobWork.class)
public class EventJobServiceTest {

    /**
     * Tasks on this one thread run in submission order, which pendingSessions and the empty task
     * in the retry test rely on.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        ShadowJobWork.reset();
    }

    @After
    public void tearDown() {
        // The retry test assigns the back end only halfway through, so it can be null here.
        if (backend != null) {
            backend.stop();
        }
        // shutdownNow interrupts queued work; Reset then drops the services bound to this test's
        // Application.
        worker.shutdownNow();
        Reset.clear();
    }

    /** Starts the stand-in, records one session holding the event, uploads it and returns the bodies the stand-in got. */
    private List<String> sendInASession(Event event) throws Exception {
        // Port 0 lets the system pick a free port.
        backend = new Backend().start(0);
        List<String> reports = new ArrayList<>();
        ConfigHandler config = new ConfigHandler(backend.catalog());
        // Every request under /sun/ has its body recorded before ConfigHandler answers it, so the
        // list holds the bodies in the order they arrived.
        backend.register("/sun/", r -> {
            reports.add(r.body);
            return config.answer(r);
        });
        SessionManager sessions = start(backend.url());
        sessions.startSession(new Trigger.TriggerBuilder(8).build(), true);
        sessions.onEvent(event);
        // The session is closed and then uploaded; the upload is enqueued work, sent only when
        // ShadowJobWork.run() runs it.
        sessions.closeSession();
        sessions.uploadSessions();
        ShadowJobWork.run();
        return reports;
    }

    @Test
    public void eventServiceSendsTheEventsAndDropsTheSentSessions() throws Exception {
        List<String> reports = sendInASession(Event.builder().setType("ui").setKey("menu_home").build());

        assertTrue(backend.requests().contains("POST /sun/reportusage/v1 -> 200"));
        // Only the last recorded body is checked for the event's key.
        assertTrue(reports.get(reports.size() - 1).contains("menu_home"));
        // No session left means the sessions that were sent were dropped after the upload
        // succeeded.
        assertEquals(0, pendingSessions());
    }

    @Test
    public void anEventHoldingAListIsStoredReadBackAndSent() throws Exception {
        Bundle values = new Bundle();
        values.putStringArrayList("rows", new ArrayList<>(Arrays.asList("live", "replay")));
        List<String> reports = sendInASession(Event.builder().setType("ui").setKey("menu_home").setBundle(values).build());

        // The list values survive being stored and read back: one of them, replay, appears in the
        // sent body.
        assertTrue(reports.get(reports.size() - 1).contains("replay"));
        assertEquals(0, pendingSessions());
    }

    @Test
    public void eventJobServiceRetriesAnUploadTheNetworkFailed() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once leaves a port number with nothing
        // listening, so the upload's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        SessionManager sessions = start("http://127.0.0.1:" + port + "/");
        sessions.onEvent(Event.builder().setType("ui").setKey("menu_home").build());
        sessions.closeSession();
        sessions.uploadSessions();
        ShadowJobWork.run();
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // The failed upload has scheduled EventJobService under the default cache size plus two,
        // and the session is still stored for the retry.
        assertEquals(EventJobService.class.getName(), scheduler.getPendingJob(CacheConfig.DEFAULT_CACHE_SIZE + 2).getService().getClassName());
        assertEquals(1, pendingSessions());

        // The back end now listens on the port the failed upload tried.
        backend = new Backend().start(port);
        EventJobService job = Robolectric.buildService(EventJobService.class).create().get();
        // Returning true from onStartJob means the job's work continues asynchronously; the
        // parameters are null because the job is started by hand.
        assertTrue(job.onStartJob(null));
        // An empty task on the single worker returns only after the job's work queued ahead of it
        // has run.
        worker.submit(() -> null).get();
        // Then the main looper delivers what the job posted, such as its jobFinished call.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(job).getIsJobFinished());
        // The job finished without asking to be rescheduled, and the retried session was dropped.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(0, pendingSessions());
    }

    /** Starts the services the way the Application does, against the given back end. */
    private SessionManager start(String url) {
        // Any services left from an earlier start are dropped before the builder sets up new ones
        // for this url.
        Reset.clear();
        ServicesInitializer.newBuilder()
                .setSettings(CacheConfig.builder().setContext(RuntimeEnvironment.getApplication())
                        .setExecutors(new AppExecutors(worker, worker, worker, Runnable::run)).setName(url + "sun/").build())
                .setSecurityToken(new ServicesInitializer.SecurityTokenSource() {
                    @Override
                    public String getApiKey() {
                        return "key";
                    }

                    @Override
                    public String getApiSecret() {
                        return "secret";
                    }
                })
                .build();
        return ServicesManager.getInstance().getSessionManager();
    }

    private int pendingSessions() throws Exception {
        // Counted on the worker, after any queued service work, from the tag DAO's recent
        // sessions.
        return worker.submit(() -> ServicesManager.getInstance().getConfigManager().getDatabase().getTagDao().getRecentSessions().size()).get();
    }

    /** The services are set up once a process; each test has a new Application. */
    private static class Reset extends ServicesManager {
        /**
         * Never called; the subclass only exists to reach the singleton's instance field.
         */
        private Reset() {
            super(null, null, null);
        }

        static void clear() {
            instance = null;
        }
    }
}
