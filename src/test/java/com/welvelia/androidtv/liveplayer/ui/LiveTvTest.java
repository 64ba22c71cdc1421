/*
 * Robolectric tests that drive the live TV screens against a local back end started once for the
 * class: the menu's channel list, the live player with its stream and keys, channel links, the TV
 * guide and program details. Before each test, application() drops the cached view model factory
 * and resets the channel data, so nothing from an earlier test shows. Expected titles come from
 * the back end's catalog at the current time through onAir and shows. Each asynchronous result is
 * polled by await, and the view helpers walk the view tree depth first.
 */
package com.welvelia.androidtv.liveplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.playback.session.PlayerFacade;
import backend.Backend;
import backend.Catalog;
import backend.LauncherStart;
import backend.SystemPart;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.RecordingProvider2;
import com.google.gson.JsonObject;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.config.MenuProvider;
import com.welvelia.androidtv.common.detail.ProgramDetailFragment;
import com.welvelia.androidtv.liveplayer.ui.service.TvMediaBrowserService;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.app.detail.ProgramDetailActivity;
import com.welvelia.androidtv.sfrplay.app.player.live.PlayLivePlayerActivity;
import com.welvelia.androidtv.sfrplay.settings.PlayMenu;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Live TV from the menu, the live player with its stream, overlay, zapper and mini guide, channel links, the TV guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LiveTvTest {

    /**
     * Shared by every test and by the static helpers onAir, shows and await. Its request log is
     * kept across the tests of the class, so assertions check that an entry is contained, never
     * how many there are.
     */
    private static Backend backend;
    /**
     * Set anew before each test by application().
     */
    private PlayApplication app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startForProgram();
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once after the last test, so a test must not leave the back end in a state the next
        // one cannot use.
        backend.stopForProgram();
    }

    @Before
    public void application() throws Exception {
        // Robolectric builds the application class of the manifest. getProvider and
        // getConfiguration need it as PlayApplication, so the cast throws if another class is
        // configured.
        app = (PlayApplication) RuntimeEnvironment.getApplication();
        // Done before any activity is built, so view models of this test are made against this
        // test's Application.
        SystemPart.forgetViewModelFactory();
        freshChannels(app);
    }

    /** Also for the other tests that show what is on air now. */
    public static void freshChannels(PlayApplication app) {
        // The Room database outlives the test's Application: as on a profile change, the providers
        // drop the channels and the EPG they keep there.
        app.getProvider(ContentProvider2.class).connect(false);
    }

    @Test
    public void liveTvListsTheChannelsOnAirAndAClickOpensThePlayer() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the menu fragment is added.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment live = show(home, PlayMenu.MENU_TV);
        // The channels of the single grouping of a short list, each with its program on air.
        await(() -> texts(live).containsAll(List.of(onAir("NEUF_ALTICESTUDIO"), onAir("NEUF_PARAMOUNT"), onAir("NEUF_BFMTV"), onAir("NEUF_GULLI"))));
        assertTrue(texts(live).contains(app.getString(R.string.tv_channel_thematic_all)));

        // The first LiveCardView in depth-first order, which the assertion on the started intent
        // expects to be the first channel, NEUF_ALTICESTUDIO.
        LiveCardView card = find(live.getView(), LiveCardView.class);
        card.performClick();
        // Robolectric records the started intent on the shadow instead of launching the activity,
        // so only the intent is checked.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayLivePlayerActivity.class.getName(), started.getComponent().getClassName());
        // The extra carries the catalog's "code" of the channel, not its EPG id, although the
        // stream request uses the EPG id.
        assertEquals(Catalog.str(backend.catalog().find("channels", "NEUF_ALTICESTUDIO"), "code"), started.getStringExtra(PlayLivePlayerActivity.CHANNEL_SERVICE_ID_KEY));
    }

    @Test
    public void thePlayerPlaysTheStreamZapsShowsTheMiniGuideAndStops() throws Exception {
        LauncherStart.signIn(app);
        // Must come before the activity's setup, so the player's bindService to this component is
        // answered by the in-process binder.
        bindMediaBrowser();
        ActivityController<PlayLivePlayerActivity> controller = Robolectric.buildActivity(PlayLivePlayerActivity.class,
                new Intent(app, PlayLivePlayerActivity.class).putExtra(PlayLivePlayerActivity.CHANNEL_SERVICE_ID_KEY,
                        Catalog.str(backend.catalog().find("channels", "NEUF_ALTICESTUDIO"), "code"))).setup();
        PlayLivePlayerActivity player = controller.get();
        // The player is made asynchronously, so getPlayer is checked for null before its state is
        // read.
        await(() -> player.getPlayer() != null && player.getPlayer().getPlaybackState() == 3);
        assertTrue(backend.requests().contains("GET /streams/live/NEUF_ALTICESTUDIO/manifest.mpd -> 200"));
        // Position taken once; the next await passes only after playback has moved past it while
        // the looper and clock are advanced.
        long position = ((PlayerFacade) player.getPlayer()).getExoPlayer().getCurrentPosition();
        await(() -> ((PlayerFacade) player.getPlayer()).getExoPlayer().getCurrentPosition() > position);
        // The overlay: the current program of the channel played.
        await(() -> onAir("NEUF_ALTICESTUDIO").equals(text(player, R.id.control_program_title)));

        // Back hides the overlay, then up zaps to the next channel: its stream, and the overlay follows.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Key events go straight to onKeyDown; no focus or dispatch through the window is
        // involved.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        await(() -> backend.requests().contains("GET /streams/live/NEUF_PARAMOUNT/manifest.mpd -> 200") && player.getPlayer().getPlaybackState() == 3);
        // text() returns null for a view that is not shown, so the title can be read only after
        // center shows the overlay again.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> onAir("NEUF_PARAMOUNT").equals(text(player, R.id.control_program_title)));

        // With the overlay hidden, left shows the mini guide.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // The instanceof test also covers a null lookup before the cast; the fragment is looked up
        // twice by its tag.
        await(() -> player.getSupportFragmentManager().findFragmentByTag("MiniGuideFragment") instanceof MiniGuideFragment
                && ((MiniGuideFragment) player.getSupportFragmentManager().findFragmentByTag("MiniGuideFragment")).isGuideVisible());

        // Leaving stops the player.
        controller.pause().stop();
        // getPlayer still returns the facade after stop; only the ExoPlayer it wrapped is gone.
        assertNull(((PlayerFacade) player.getPlayer()).getExoPlayer());
        assertEquals(0, player.getPlayer().getPlaybackState());
    }

    @Test
    public void aChannelLinkOpensItsChannelAndAnUnknownOneIsReported() throws Exception {
        LauncherStart.signIn(app);
        bindMediaBrowser();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sfrplay://channel/NEUF_PARAMOUNT"));
        // Checks the manifest's intent filter: the link's scheme and host resolve to the player
        // activity itself.
        assertEquals(PlayLivePlayerActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The link intent is the activity's own intent; no channel extra is set, the channel is
        // taken from the path.
        ActivityController<PlayLivePlayerActivity> controller = Robolectric.buildActivity(PlayLivePlayerActivity.class, link).setup();
        await(() -> backend.requests().contains("GET /streams/live/NEUF_PARAMOUNT/manifest.mpd -> 200"));

        // A link to no channel of the list: the program's error dialog says so.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sfrplay://channel/999")));
        String notFound = app.getString(R.string.error_message_channel_not_found);
        // newIntent delivers the unknown link to the same activity. Its dialog is read through its
        // decor view with collect, which keeps only visible texts.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains(notFound));
    }

    @Test
    public void theGuideShowsProgramRowsAndAProgramOpensItsDetails() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment guide = show(home, PlayMenu.MENU_TV_GUIDE);
        // A row per channel, with programs of its schedule (a program about to end is too narrow for its title).
        await(() -> shows(texts(guide), "NEUF_ALTICESTUDIO") != null && shows(texts(guide), "NEUF_PARAMOUNT") != null && shows(texts(guide), "NEUF_BFMTV") != null);

        // The title's parent item is clicked, not the text view itself.
        TextView program = findText(guide.getView(), shows(texts(guide), "NEUF_ALTICESTUDIO"));
        ((View) program.getParent()).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ProgramDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theGuideMarksAProgramWithAScheduledRecording() throws Exception {
        LauncherStart.signIn(app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment guide = show(home, PlayMenu.MENU_TV_GUIDE);
        // The stand-in's subscriber has a recording scheduled for this program of a recordable channel.
        String scheduled = Catalog.str(backend.catalog().find("programs", "p101c"), "title");
        await(() -> texts(guide).contains(scheduled));
        // The icon is looked up only inside the item holding this title, so another program's mark
        // cannot make the test pass.
        View item = (View) findText(guide.getView(), scheduled).getParent();
        // Polled, since the recordings can reach the guide after the titles are shown.
        await(() -> item.findViewById(R.id.tv_guide_program_image_scheduled_record).getVisibility() == View.VISIBLE);
    }

    @Test
    public void programDetailsLoadedAgainWithoutAChannelOutliveARecordingsChange() throws Exception {
        LauncherStart.signIn(app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment guide = show(home, PlayMenu.MENU_TV_GUIDE);
        await(() -> shows(texts(guide), "NEUF_ALTICESTUDIO") != null);
        ((View) findText(guide.getView(), shows(texts(guide), "NEUF_ALTICESTUDIO")).getParent()).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Recording asked for on a recordable channel, then the same program again with no channel.
        ActivityController<ProgramDetailActivity> details = Robolectric.buildActivity(ProgramDetailActivity.class,
                new Intent(started).putExtra(ProgramDetailFragment.EXTRA_RECORD_ENABLED, true)).setup();
        // A copy, so the first intent keeps its channel extra.
        Intent again = new Intent(started);
        again.removeExtra(ProgramDetailFragment.EXTRA_CHANNEL);
        details.newIntent(again);

        // The recordings list changes: the details stay up.
        LiveData<List<Recording>> recordings = app.getProvider(RecordingProvider2.class).observeRecordings();
        List<List<Recording>> seen = new ArrayList<>();
        Observer<List<Recording>> observer = seen::add;
        // observeForever needs no lifecycle owner; removeObserver in the finally block keeps it
        // from outliving the test.
        recordings.observeForever(observer);
        // LiveData hands an observer its current value on registration, so that delivery is
        // cleared and only the change below counts.
        seen.clear();
        // One recording from now to 3_600_000 ms later, that is one hour.
        long now = System.currentTimeMillis();
        app.getProvider(RecordingProvider2.class).addRecording(Recording.builder().setSubject("NEUF_ALTICESTUDIO")
                .setStartTime(now).setEndTime(now + 3_600_000L).build());
        try {
            await(() -> !seen.isEmpty());
        } finally {
            recordings.removeObserver(observer);
        }
        // The details activity is still up after it received the changed list.
        assertFalse(details.get().isFinishing());
    }

    /** The fragment the program's menu makes for the entry, shown over the home. */
    private Fragment show(FragmentActivity activity, MenuProvider.MenuEntry entry) {
        // The menu configuration builds the fragment of the entry's section index with empty
        // arguments.
        Fragment fragment = app.getConfiguration(MenuProvider.class).createFragment(activity, entry.sectionIndex, new Bundle());
        // commitNow adds the fragment synchronously, so its view exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The system's part: the player binds the media browser service of the manifest. */
    private void bindMediaBrowser() {
        // The service is created but never started; only its binder is used.
        TvMediaBrowserService service = Robolectric.buildService(TvMediaBrowserService.class).create().get();
        // onBind with the compat service action returns the binder that the shadow hands out for
        // any bindService to this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TvMediaBrowserService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    /** Title of the program of the stand-in on air now on the channel (its EPG id). */
    private static String onAir(String epgId) {
        // Taken once, so every program is compared to one instant. The start counts and the end
        // does not: for a program from 10:00 to 11:00, 11:00 is no longer on air while 10:00 is.
        // It returns the first match in catalog order, or null if none.
        long now = System.currentTimeMillis();
        for (JsonObject program : backend.catalog().list("programs")) {
            if (epgId.equals(Catalog.str(program, "channel")) && Catalog.startOf(program) <= now && now < Catalog.endOf(program)) {
                return Catalog.str(program, "title");
            }
        }
        return null;
    }

    /** A title of the channel's schedule (EPG id) among the texts, or null. */
    private static String shows(List<String> texts, String epgId) {
        // Titles are matched against all texts of the screen, not per row, so a title also listed
        // under another channel would match here.
        for (JsonObject program : backend.catalog().list("programs")) {
            if (epgId.equals(Catalog.str(program, "channel")) && texts.contains(Catalog.str(program, "title"))) {
                return Catalog.str(program, "title");
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also needs every ancestor to be visible, so a title in a hidden overlay gives
        // null.
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    private static List<String> texts(Fragment fragment) {
        return collect(fragment.getView(), new ArrayList<>());
    }

    private static List<String> collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop test also stops for a view that is no ViewGroup, which has no children to walk.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself counts, so a root of the wanted class is returned at once; null when no
        // view in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        // Only the exact full text matches, and unlike collect, hidden views are searched as well.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, with its clock, until the condition holds (at most 30 s). */
    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round. A round runs the main looper with its clock
        // 100 ms ahead, then sleeps 20 ms of real time so work on other threads can go on; the
        // deadline is 30 s of wall clock.
        for (long end = System.currentTimeMillis() + 30_000; !done.call() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One last check after the deadline; on failure the message lists the back end's requests.
        assertTrue("condition not reached; requests " + backend.requests(), done.call());
    }
}
