/*
 * Checks what the app feeds the TV launcher: its channels and preview programs in the TvContract
 * provider, the job and the alarm it schedules at boot, the recommendations sent through the reco
 * service's callback, and the TV service's prepare. Expected titles are computed straight from the
 * back end's catalogue with onAir and title. They are then compared with what the app wrote, read
 * through LauncherStart.rows, or with what it delivered. The back end is shared across the whole
 * class. The TV provider is registered before each test so that TvContract URIs resolve.
 */
package com.welvelia.androidtv.sfrplay.app.recommendation;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract;
import android.os.IBinder;
import android.os.Looper;

import app.service.base.HomeRecoService;

import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.google.gson.JsonObject;
import com.welvelia.androidtv.boxott.aidl.reco.HomeReco;
import com.welvelia.androidtv.boxott.aidl.reco.IHomeRecoService;
import com.welvelia.androidtv.boxott.aidl.reco.IHomeRecoServiceCallback;
import com.welvelia.androidtv.boxott.aidl.tv.HomeTvPrepareState;
import com.welvelia.androidtv.boxott.aidl.tv.HomeTvService;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.app.service.PlayRecoService;
import com.welvelia.androidtv.sfrplay.app.service.PlayTvService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import backend.Backend;
import backend.Catalog;
import backend.LauncherStart;
import backend.TvProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's channels, preview programs and recommendations, from the stand-in's catalogue (catalog.json). */
@RunWith(RobolectricTestRunner.class)
public class LauncherRecommendationsTest {

    /**
     * Created once per class; onAir and title read its catalogue, and some tests read its request
     * log.
     */
    private static Backend backend;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startForProgram();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stopForProgram();
    }

    @Before
    public void tvProvider() {
        app = RuntimeEnvironment.getApplication();
        // Registered before every test so that inserts and queries on the TvContract URIs reach a
        // provider.
        TvProvider.register();
    }

    /**
     * As on a profile change: the providers load again for the current profile, and the EPG an
     * earlier test installed in the process-wide TV database is dropped (the next read checks the
     * version).
     */
    private void profileChanged() {
        ((PlayApplication) app).getProvider(ContentProvider2.class).connect(false);
    }

    @Test
    public void initializeProgramsWritesTheLiveAndReplayChannelsOnce() throws Exception {
        LauncherStart.signIn(app);
        profileChanged();
        Set<String> onAir = onAir("NEUF_ALTICESTUDIO", "NEUF_TCM", "NEUF_PARAMOUNT", "NEUF_ACTION");
        // Two rounds of the broadcast and the due jobs; asserting exactly two channels afterwards
        // shows that the second round added none.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(app.getPackageName()));
            LauncherStart.runDueJobs(app, backend, true);
        }

        List<ContentValues> channels = LauncherStart.rows(app, TvContract.Channels.CONTENT_URI);
        assertEquals(2, channels.size());
        // Rows come back in insertion order, so the live channel is first.
        assertEquals("live_channel", channels.get(0).getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID));
        assertEquals("replay_channel", channels.get(1).getAsString(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID));
        // Live: the programs on air on the four channels the cards follow; replay: the first
        // watching (continue watching) and the first recommended movie.
        assertEquals(onAir, titles(channels.get(0)));
        Set<String> replay = titles(channels.get(1));
        assertTrue(replay.toString(), replay.contains(title("v2")));
        assertTrue(replay.toString(), replay.contains(title("v3")));
    }

    @Test
    public void bootSchedulesTheChannelJobAndTheRecommendationAlarm() {
        // Only the boot broadcast is sent; idling the main looper lets the receiver run before the
        // checks.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The channel sync job is scheduled under job id 1.
        assertEquals(SyncChannelJobService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(1).getService().getClassName());
        // Reads the intent saved in the PendingIntent of the next alarm, which must start the reco
        // service with the update extra.
        Intent update = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(PlayRecoService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.hasExtra(HomeRecoService.UPDATE_KEY_EXTRA));
    }

    @Test
    public void channelsTheUserHasNotShownGetNoCardsUntilTheyChange() throws Exception {
        app.sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(app.getPackageName()));
        LauncherStart.runDueJobs(app, backend, false);

        // Channels are written, but none gets preview programs yet.
        assertTrue(LauncherStart.rows(app, TvContract.PreviewPrograms.CONTENT_URI).isEmpty());
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (ContentValues channel : LauncherStart.rows(app, TvContract.Channels.CONTENT_URI)) {
            long id = channel.getAsLong(TvContract.Channels._ID);
            // Each channel has a content-triggered job whose id is its row id plus 1000; for _ID 3
            // that is job 1003, watching buildChannelUri(3).
            assertEquals(TvContract.buildChannelUri(id), scheduler.getPendingJob((int) id + 1000).getTriggerContentUris()[0].getUri());
        }
    }

    @Test
    public void recommendationsReachTheCallbackTheLauncherRegisters() throws Exception {
        profileChanged();
        Set<String> onAir = onAir("NEUF_ALTICESTUDIO");
        // The explicit class name makes the bind intent reach PlayRecoService; onBind is then
        // called directly on the created service.
        Intent bind = new Intent("com.welvelia.androidtv.sfrplay.app.service.BIND_PROVIDER_SERVICE").setClassName(app, PlayRecoService.class.getName());
        ServiceController<PlayRecoService> controller = Robolectric.buildService(PlayRecoService.class, bind).create();
        IHomeRecoService service = IHomeRecoService.IHomeRecoServiceStub.asInterface(controller.get().onBind(bind));
        // Lets the callback append lists from whichever thread delivers them while the test reads.
        List<List<HomeReco>> lists = new CopyOnWriteArrayList<>();
        IHomeRecoServiceCallback callback = new IHomeRecoServiceCallback.IHomeRecoServiceCallbackStub() {
            @Override
            public void onRecosUpdated(List<HomeReco> recos) {
                lists.add(recos);
            }
        };
        service.registerCallback(callback);
        LauncherStart.settle(backend);

        // The last delivered list is the newest set of recommendations.
        List<HomeReco> recos = lists.get(lists.size() - 1);
        assertEquals(HomeReco.RecoType.CHANNEL, recos.get(0).getType());
        // The first recommendation is the channel card; its title must equal the only program on
        // air there, since a one-element set is compared.
        assertEquals(onAir, new HashSet<>(Arrays.asList(recos.get(0).getTitle())));
        assertEquals("sfrplay://channel/NEUF_ALTICESTUDIO", recos.get(0).getClickIntent().getDataString());
        List<String> titles = new ArrayList<>();
        for (HomeReco reco : recos) {
            titles.add(reco.getTitle());
        }
        assertTrue(titles.toString(), titles.contains(title("v3")));
        // A title picked from a category of each followed store (Store::NEUF_ALTICESTUDIO, Store::NEUF_TCM).
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(title("v14"), title("v15"))));

        service.unregisterCallback(callback);
        // Unregistering the only callback leaves the service with no active source.
        assertFalse(controller.get().hasActiveSource());
    }

    @Test
    public void tvServicePreparesByRefreshingTheChannelList() throws Exception {
        Intent bind = new Intent("com.welvelia.androidtv.sfrplay.app.service.BIND_TV_SERVICE").setClassName(app, PlayTvService.class.getName());
        IBinder binder = Robolectric.buildService(PlayTvService.class, bind).create().get().onBind(bind);
        HomeTvService tv = HomeTvService.Stub.asInterface(binder);
        // prepare runs on another thread while this loop keeps idling the main looper, so that
        // work the service posts there can finish and prepare can return.
        Future<HomeTvPrepareState> prepared = Executors.newSingleThreadExecutor().submit(() -> tv.prepare("", ""));
        while (!prepared.isDone()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // No account is active: the TV is not ready; the channel list (service list) is asked again, not the moods.
        assertEquals(HomeTvPrepareState.FAILURE, prepared.get());
        // Which catalogue calls prepare made is read from the request log.
        String requests = backend.requests().toString();
        assertTrue(requests, requests.contains("/vod/sekai-service-plan/public/v2/service-list"));
        assertFalse(requests, requests.contains("moods/vod"));
    }

    /**
     * All preview programs are read, then kept by comparing their channel id as text with the
     * channel's _ID.
     */
    private Set<String> titles(ContentValues channel) {
        Set<String> titles = new HashSet<>();
        for (ContentValues program : LauncherStart.rows(app, TvContract.PreviewPrograms.CONTENT_URI)) {
            if (program.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID).equals(channel.getAsString(TvContract.Channels._ID))) {
                titles.add(program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
            }
        }
        return titles;
    }

    /** Titles of the programs on air now on the channels of these codes (taken before the program reads the EPG). */
    private static Set<String> onAir(String... codes) {
        Set<String> titles = new HashSet<>();
        // Taken once, so every program is tested against the same instant.
        long now = System.currentTimeMillis();
        for (JsonObject channel : backend.catalog().list("channels")) {
            if (Arrays.asList(codes).contains(Catalog.str(channel, "code"))) {
                for (JsonObject program : backend.catalog().list("programs")) {
                    // Matches a program to a channel by the channel's epgId; on air means start <=
                    // now < end, so a program with start 0 and duration 30 is on air from ORIGIN
                    // up to ORIGIN plus 30 minutes.
                    if (Catalog.str(program, "channel").equals(Catalog.str(channel, "epgId"))
                            && Catalog.startOf(program) <= now && now < Catalog.endOf(program)) {
                        titles.add(Catalog.str(program, "title"));
                    }
                }
            }
        }
        return titles;
    }

    private static String title(String contentId) {
        // The title of the content with this id in the catalogue's contents list.
        return Catalog.str(backend.catalog().find("contents", contentId), "title");
    }
}
