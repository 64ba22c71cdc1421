/*
 * Opens VOD titles through ContentLauncher from a bare host activity and drives the player with
 * remote keys under Robolectric's paused looper, with SystemPart delivering keys, opening intents
 * and reporting the top activity and shown texts. Each test checks its effects in the Backend's
 * request log, sliced from the index recorded before it, so entries of earlier tests are ignored.
 * Playback state is read from the process-wide PlayerFacade singleton, which is released after
 * every test. key and launch always settle after acting, and await adds polling for conditions
 * that take longer.
 */
package com.welvelia.androidtv.sfrplay.app.player.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import app.playback.session.PlayerFacade;
import backend.Backend;
import backend.LauncherStart;
import backend.SystemPart;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.exoplayer.ui.MediaPlayerOverlayActivity;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.account.AuthenticatorActivityTvSfr;
import com.welvelia.androidtv.sfrplay.app.service.PlayRecoService;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Playing a VOD title from the program's launcher (ContentLauncher) against the stand-in back end:
 * the player asks for the title's playback (purchase from the account's rights) and stream, plays
 * it with its controls, reports its position as the account's watchings; refusals and the kids
 * player. The system's part (activities, services, keys) is the start runner's.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = SystemPart.Starts.class)
public class PlayMediaPlayerActivityTest {

    /**
     * Static and shared by all tests of the class, so its request log grows from test to test.
     */
    private static Backend backend;
    private PlayApplication app;
    /**
     * Built per test over the test's Application; useRemote is called in setup, before any key is
     * sent.
     */
    private SystemPart system;
    /** Back-end calls before this test's. */
    private int before;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startForProgram();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stopForProgram();
    }

    @Before
    public void system() throws Exception {
        SystemPart.forgetViewModelFactory();
        app = (PlayApplication) RuntimeEnvironment.getApplication();
        system = new SystemPart(app);
        system.useRemote();
        // Example: if earlier tests left 40 entries, before is 40 and requests() returns only
        // entries from index 40 on.
        before = backend.requests().size();
    }

    @After
    public void releasePlayer() {
        // The player is a process-wide singleton built on the test's Application.
        if (PlayerFacade.getInstance() != null) {
            PlayerFacade.getInstance().release();
        }
    }

    @Test
    public void anIncludedTitlePlaysWithItsControlsAndItsReportedPositionIsTheAccountsWatching() throws Exception {
        LauncherStart.signIn(app);
        Activity player = launch("v1");
        assertTrue(player instanceof PlayMediaPlayerActivity);
        // The details show first, with their watch action focused.
        await(() -> player.getWindow().getDecorView().findFocus() != null
                && player.getWindow().getDecorView().findFocus().getId() == R.id.vod_detail_watch_btn);
        // Presses the focused watch button.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The test uses isLive as the playing flag: true once playback runs, false after the first
        // PLAY_PAUSE and true again after the second.
        await(() -> PlayerFacade.getInstance() != null && PlayerFacade.getInstance().isLive());
        // Purchase and manifest must both appear in this test's slice; patterns are regexes
        // matched against whole entries.
        assertTrue(requested("POST /auth/mobile/v1/product/purchase\\?.* -> 200"));
        assertTrue(requested("GET /streams/vod/v1/manifest.mpd -> 200"));
        // The collected texts are also the assertion message, so a failure shows what was on
        // screen.
        assertTrue(system.texts().toString(), system.texts().contains("Le Phare des Brumes"));

        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(PlayerFacade.getInstance().isLive());
        // Milliseconds, read from the facade's ExoPlayer.
        long paused = position();
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertTrue(PlayerFacade.getInstance().isLive());
        // After resuming, one fast forward must move at least 10 000 ms (10 s) past the paused
        // position.
        assertTrue(position() >= paused + 10_000);

        // The progress reported while it plays is served back as the account's continue watching.
        await(() -> requested("GET /broker/aud.apps\\?.*content_id=v1.* -> 204"));
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        // Three BACK presses must leave the player activity destroyed.
        assertTrue(player.isDestroyed());
        // reduce keeping b yields the last broker request of this test; get cannot fail because
        // the await above already saw one.
        String report = requests().stream().filter(r -> r.startsWith("GET /broker/aud.apps")).reduce((a, b) -> b).get();
        // The regex replacement keeps only the position parameter's digits, so
        // "...&position=42&..." gives 42.
        long reported = Long.parseLong(report.replaceAll(".*[?&]position=(\\d+).*", "$1"));
        IContinueWatchingProvider watchings = app.getProvider(IContinueWatchingProvider.class);
        watchings.forceRefresh();
        // forceRefresh makes the provider read again; the wait is until page 0 of size 10 holds at
        // least one item.
        await(() -> watchings.getPageLiveData(0, 10).getValue() != null && !watchings.getPageLiveData(0, 10).getValue().isEmpty());
        List<IContinueWatchingProvider.ContinueWatchingItem> items = watchings.getPageLiveData(0, 10).getValue();
        assertEquals("v1", ((Content) items.get(0).content).getId());
        // The broker position is in seconds and the watching's in milliseconds: a reported 42 must
        // come back as 42 000.
        assertEquals(reported * 1000, items.get(0).positionMs);
    }

    @Test
    public void aWatchedTitleResumesAtItsContinueWatchingPosition() throws Exception {
        LauncherStart.signIn(app);
        // Opened from the launcher's continue-watching card, with the extras that card carries.
        system.open(new Intent(app, PlayMediaPlayerActivity.class).putExtra(PlayRecoService.KEY_CONTENT_ID, "v1")
                .putExtra(PlayRecoService.KEY_TYPE, Content.ContentType.VOD.name()).putExtra("key_from_launcher", true));
        // The intent is opened directly rather than through launch, then the program runs until
        // the request count settles, with 20 000 as the bound.
        system.settle(() -> backend.requests().size(), 20_000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The account's watching of v1 is at 1500 s (home.positions): the player seeks there once
        // the stream's video size is known.
        await(() -> PlayerFacade.getInstance() != null && position() >= 1_500_000);
        // 1 500 000 ms is the 1500 s watching; the upper bound 1 560 000 leaves 60 s of slack, so
        // a position reached by playing from the start, or a seek elsewhere, fails.
        assertTrue(position() < 1_560_000);
    }

    @Test
    public void aTitleTheSubscriptionDoesNotIncludeIsRefusedWithTheProgramsMessage() throws Exception {
        LauncherStart.signIn(app);
        launch("v4");
        // The program's default error message must be shown for the refused title.
        await(() -> system.texts().contains(app.getString(R.string.androidtv_error_default_message)));
        assertTrue(requested("POST /auth/mobile/v1/product/purchase\\?.* -> 403"));
        // A refused purchase must not be followed by any stream request.
        assertFalse(requested("GET /streams/.*"));
    }

    @Test
    public void signedOutTheTitleOffersSignInAndPlaysNothing() throws Exception {
        Activity player = launch("v1");
        assertTrue(player instanceof PlayMediaPlayerActivity);
        // The details of a signed-out user offer only their sign-in action.
        await(() -> player.getWindow().getDecorView().findFocus() != null
                && player.getWindow().getDecorView().findFocus().getId() == R.id.vod_detail_login_btn);
        // Pressing the sign-in button must bring AuthenticatorActivityTvSfr to the top, with no
        // purchase or stream requested.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> system.top() instanceof AuthenticatorActivityTvSfr);
        assertFalse(requested("POST /auth/mobile/v1/product/purchase.*"));
        assertFalse(requested("GET /streams/.*"));
    }

    @Test
    public void aKidsProfilePlaysInTheKidsPlayerAndATitleWithoutRightsOpensNoPlayer() throws Exception {
        LauncherStart.signIn(app);
        // What Settings > Youth protection stores for a kids profile (kept by the process's cache).
        app.getProvider(PlayPreferences.class).setAutoplay(true);
        try {
            Activity kids = launch("v8");
            // With the kids setting on, v8 opens the kids player, and it plays without a key
            // press.
            assertTrue(kids instanceof PlayKidsMediaPlayerActivity);
            await(() -> PlayerFacade.getInstance() != null && PlayerFacade.getInstance().isLive());
            assertTrue(requested("GET /streams/vod/v8/manifest.mpd -> 200"));

            // Without the provider's rights the launcher takes the rights path (the catalogue), no player.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // openContent reports false for a title without provider rights.
            assertFalse(ContentLauncher.openContent(host, Vod.builder().setId("v5").setContentType(Content.ContentType.VOD).setProviderRights(false).build()));
            system.settle(() -> backend.requests().size(), 5_000);
            // Passes if the kids player is still on top, or if whatever is on top is not a
            // MediaPlayerOverlayActivity.
            assertTrue(system.top() == kids || !(system.top() instanceof MediaPlayerOverlayActivity));
            // No details request for v5 may be made.
            assertFalse(requested("GET /auth/mobile/v1/movie/v5.*"));
        } finally {
            // Reset in finally so later tests, which share the process's cache, run with autoplay
            // off.
            app.getProvider(PlayPreferences.class).setAutoplay(false);
        }
    }

    @Test
    public void aRestartStreamWithAStartTimeButNoEndIsPlayed() throws Exception {
        LauncherStart.signIn(app);
        // Builds a facade directly over the test's Application, skipping the activities; the After
        // method releases it.
        PlayerFacade facade = PlayerFacade.create(app, new Handler(Looper.getMainLooper()));
        // The manifest URI carries a start parameter and no end, and the Playback is typed
        // LIVE_RESTART through withError.
        facade.load(Playback.builder().withUri(backend.url() + "streams/live/NEUF_ALTICESTUDIO/manifest.mpd?start=2024-01-01T10:00:00Z")
                .withError(Playback.ContentType.LIVE_RESTART).withStreamFormat(Playback.StreamFormat.DASH).build());
        // The ? is escaped because requested takes a regex; the test passes once that manifest was
        // answered 200.
        await(() -> requested("GET /streams/live/NEUF_ALTICESTUDIO/manifest.mpd\\?start=.* -> 200"));
    }

    /** A title opened from a card of the program's home: ContentLauncher, then the player it starts. */
    private Activity launch(String id) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The host activity only serves to start the launch, which must report true.
        assertTrue(ContentLauncher.openContent(home, Vod.builder().setId(id).setContentType(Content.ContentType.VOD).setProviderRights(true).build()));
        system.settle(() -> backend.requests().size(), 20_000);
        // Returns whatever is on top after settling: the player or whatever else the launch led
        // to.
        return system.top();
    }

    private void key(int code) throws Exception {
        system.key(code);
        // Each key is followed by settling with a bound of 10 000, so the requests it causes are
        // logged before the next assertion.
        system.settle(() -> backend.requests().size(), 10_000);
    }

    private long position() {
        // Milliseconds; throws if no facade exists, which is why awaits check getInstance first
        // with &&.
        return PlayerFacade.getInstance().getExoPlayer().getCurrentPosition();
    }

    private boolean requested(String pattern) {
        // String.matches needs the whole entry to match, so patterns end in a status or .*.
        return requests().stream().anyMatch(r -> r.matches(pattern));
    }

    private List<String> requests() {
        List<String> all = backend.requests();
        // Skips the entries logged before this test began.
        return all.subList(before, all.size());
    }

    private void await(BooleanSupplier done) throws Exception {
        // At most 200 rounds; each advances the paused main looper 100 ms and runs its due tasks,
        // sleeps 50 ms, then lets SystemPart step, so up to 20 s of looper time and 10 s of sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            system.step();
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue(done.getAsBoolean());
    }
}
