/*
 * Opens a film and a series the way a card does, through ContentLauncher, against one Backend
 * shared by the class, with Robolectric's looper paused and a SystemPart per test driving the
 * screens. Before each test the account is signed in on a worker thread and the profile is
 * connected and awaited; after it the player singleton is released. The film test reads the
 * details fragment's texts, hidden ones included, while the series test uses SystemPart's texts
 * and keys to reach the episodes and start one. Its await idles the looper, sleeps and steps the
 * system for up to 200 rounds, then asserts.
 */
package com.welvelia.androidtv.sfrplay.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;

import account.manager.AccountManager2;
import app.playback.session.PlayerFacade;
import backend.Backend;
import backend.SystemPart;

import java.util.List;
import java.util.concurrent.Executors;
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
 * A title's details in the player screen the program opens for it (ContentLauncher): a film's
 * title, duration, year, cast and synopsis; a series' seasons and episodes, and an episode playing. The system's part is
 * the start runner's (SystemPart).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = SystemPart.Starts.class)
public class VodDetailsTest {

    private static Backend backend;
    /**
     * Built on each test's Application, so it is recreated in system() rather than kept across
     * tests.
     */
    private SystemPart system;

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
        system = new SystemPart(RuntimeEnvironment.getApplication());
        PlayApplication app = (PlayApplication) RuntimeEnvironment.getApplication();
        String type = app.getString(R.string.dalrera_account_sfr_type_sfr);
        // Authenticates off the main thread and waits at most 30 seconds for it to finish.
        Executors.newSingleThreadExecutor().submit(() -> AccountManager2.getInstance().getAccount(type).getAccountStore().authenticate("0612345678", "secret-one")).get(30, TimeUnit.SECONDS);
        ProfileProvider profile = app.getProvider(ProfileProvider.class);
        profile.connect(true);
        // The details need the profile fully done, so the test waits for it before any title is
        // opened.
        await(() -> profile.getCurrentProfile().isFullyDone());
    }

    @After
    public void releasePlayer() {
        // The player is a process-wide singleton built on the test's Application.
        if (PlayerFacade.getInstance() != null) {
            PlayerFacade.getInstance().release();
        }
    }

    @Test
    public void aFilmShowsItsDurationYearCastAndSynopsis() throws Exception {
        Activity player = open("v1", Content.ContentType.VOD);
        // The details' countdown may have started the playback, which hides them: their texts are read from their views.
        await(() -> details(player).contains("With: Claire Dumont, Yann Le Goff"));
        // "1 h 45 min" is 105 minutes, the same film v1 whose duration OnDemandTest reads as
        // 6300_000 ms.
        assertTrue(details(player).toString(), details(player).containsAll(List.of("Le Phare des Brumes", "1 h 45 min", "By: Hélène Marchal")));
        assertTrue(details(player).stream().anyMatch(t -> t.contains("2017")));
        assertTrue(details(player).stream().anyMatch(t -> t.startsWith("Sur une île battue par les vents")));
    }

    @Test
    public void aSeriesShowsItsSeasonsAndEpisodesAndAnEpisodePlays() throws Exception {
        Activity player = open("v5", Content.ContentType.VOD_SERIE);
        // The series' details are in place once the "Episodes" text shows.
        await(() -> system.texts().contains("Episodes"));
        // From the synopsis, the remote goes right to the episodes button and presses it.
        system.key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        await(() -> player.findViewById(R.id.vod_detail_see_all_episodes_btn).isFocused());
        // Centre presses the focused episodes button, which lists the season's episodes.
        system.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> system.texts().contains("Le Testament"));
        assertTrue(system.texts().toString(), system.texts().containsAll(List.of("Les Héritiers", "La Réunion", "Le Partage")));
        // Down to the first episode, which plays from its own stream.
        system.key(android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        system.key(android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        system.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        // A position above 0 means the player has actually advanced through the episode's stream.
        await(() -> PlayerFacade.getInstance() != null && PlayerFacade.getInstance().getExoPlayer() != null
                && PlayerFacade.getInstance().getExoPlayer().getCurrentPosition() > 0);
        // The request log holds entries in the form "METHOD path -> status".
        assertTrue(backend.requests().contains("GET /streams/vod/v5-s1e1/manifest.mpd -> 200"));
    }

    /** The texts of the details screen's views, shown or not. */
    private static List<String> details(Activity player) {
        List<String> texts = new java.util.ArrayList<>();
        // Empty until the fragment with this tag exists and has its view.
        android.support.v4.app.Fragment details = ((android.support.v4.app.FragmentActivity) player).getSupportFragmentManager().findFragmentByTag("VodDetailMainFragment");
        if (details != null && details.getView() != null) {
            collect(details.getView(), texts);
        }
        return texts;
    }

    /**
     * Unlike OnDemandTest's collect, visibility is not checked, so hidden texts are included as
     * well.
     */
    private static void collect(android.view.View view, List<String> texts) {
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The title as a card of the program opens it. */
    private Activity open(String id, Content.ContentType type) throws Exception {
        // A plain activity stands as the screen the card is opened from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // openContent returns whether it launched anything; the title carries provider rights.
        assertTrue(ContentLauncher.openContent(home, Vod.builder().setId(id).setContentType(type).setProviderRights(true).build()));
        // Waits until some other activity is on top, which is then the player screen.
        await(() -> system.top() != null && system.top() != home);
        return system.top();
    }

    private void await(BooleanSupplier done) throws Exception {
        // At most 200 rounds, each idling 100 ms of looper time, sleeping 20 ms and stepping the
        // system.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            system.step();
        }
        // Checked once more after the loop so a timeout fails with the texts currently shown.
        assertTrue("not reached: " + system.texts(), done.getAsBoolean());
    }
}
