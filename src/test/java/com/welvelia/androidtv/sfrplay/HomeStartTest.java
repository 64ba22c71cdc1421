/*
 * Robolectric tests of MainActivity's start against a local back end started once for the class:
 * the home rows and the status stored from the start answer, the update dialog and its contrast, a
 * highlight's picture request, an On TV now card's lines, and the error dialog when a call fails.
 * Each test polls inline: it runs the main looper 100 ms ahead, sleeps 50 ms and checks again, for
 * at most 20 s. A test that changes the back end undoes it, either in a finally block or in the
 * after-each method, because later tests share the same back end.
 */
package com.welvelia.androidtv.sfrplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.ColorUtils;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.liveplayer.ui.LiveTvTest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.android.services.common.api.data.Status;

import app.core.services.LoggerAccessor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.Backend;
import backend.Catalog;
import backend.SystemPart;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The program's start: MainActivity shows the home rows that the back end serves, or the error dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HomeStartTest {

    /**
     * Shared by every test of the class, with its catalog and its request log.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.startForProgram();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stopForProgram();
    }

    /** The view models' factory is kept for the process with the first test's Application. */
    @Before
    public void newViewModelFactory() throws Exception {
        SystemPart.forgetViewModelFactory();
    }

    @After
    public void answerAgain() {
        // Runs after every test, so a test that makes /auth/ calls fail with 500 does not leave
        // that for the next one.
        backend.fail("/auth/", 0);
    }

    @Test
    public void homeRowsShowTheHighlightsTheBackEndServes() throws Exception {
        // The expected title is read from catalog content v1, so the test follows the catalog's
        // text.
        String highlight = Catalog.str(backend.catalog().find("contents", "v1"), "title");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        List<String> texts = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 20_000; !texts.contains(highlight) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // Cleared every round, so only the texts of the latest pass count.
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
        }
        // The failure message lists the texts that were seen.
        assertTrue(texts.toString(), texts.contains(highlight));

        // The init-app answer's action is stored as the status: 0, nothing to show, for a current version.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Status status = null;
        for (long end = System.currentTimeMillis() + 20_000; status == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // get() waits for each call; the loop ends on a status or after 20 s.
            status = worker.submit(() -> LoggerAccessor.getLogger().getStatus()).get();
        }
        // Shut down so the worker thread does not outlive the test.
        worker.shutdown();
        assertNotNull(backend.requests().toString(), status);
        assertEquals(Status.ACTION_OK, status.action);
    }

    /** A newer version on the back end opens the update dialog, its title and message readable on its box. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewerVersionShowsAReadableUpdateDialog() throws Exception {
        // The section is the catalog's live object, so the change below alters what the back end
        // serves, until it is put back in the finally block.
        JsonObject settings = backend.catalog().section("application");
        JsonElement latest = settings.get("latestVersionCode");
        // Integer.MAX_VALUE is above any version code, so the installed version is always the
        // older one.
        settings.addProperty("latestVersionCode", Integer.MAX_VALUE);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DialogFragment status = null;
            for (long end = System.currentTimeMillis() + 20_000; status == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                status = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dalrera_status_dialog");
            }
            assertNotNull(backend.requests().toString(), status);
            // Runs what is still posted, so the dialog is laid out before it is drawn.
            ShadowLooper.idleMainLooper();

            View decor = status.getDialog().getWindow().getDecorView();
            // A bitmap of the decor view's size; draw paints the whole dialog into it.
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            for (int id : new int[] {R.id.dalrera_core_ui_dialog_title, R.id.dalrera_core_ui_dialog_message}) {
                TextView text = decor.findViewById(id);
                assertTrue(text.getText().length() > 0);
                int[] at = new int[2];
                // Top left corner of the text in window coordinates, the same frame as the bitmap.
                text.getLocationInWindow(at);
                // The box just left of the text, inside the layout's padding.
                int box = picture.getPixel(at[0] - 8, at[1] + text.getHeight() / 2);
                assertTrue(Integer.toHexString(box) + " / " + Integer.toHexString(text.getCurrentTextColor()),
                        Math.abs(ColorUtils.calculateLuminance(box) - ColorUtils.calculateLuminance(text.getCurrentTextColor())) > 0.4);
            }
        } finally {
            settings.add("latestVersionCode", latest);
        }
    }

    /** A highlight card loads its content's landscape picture (the live card's load of it carries a size). */
    @Test
    public void highlightCardsLoadTheirPicture() throws Exception {
        // contains compares whole log entries, so the path, the encoded query and the status must
        // all be as written here.
        String picture = "GET /images/landscape/p104b.png?label=La+Vall%C3%A9e+Perdue -> 200";
        // The activity is not kept; only the back end's requests are checked.
        Robolectric.buildActivity(MainActivity.class).setup();

        for (long end = System.currentTimeMillis() + 20_000; !backend.requests().contains(picture) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(backend.requests().toString(), backend.requests().contains(picture));
    }

    /** Each "On TV now" card shows the current program's first line (its genre here) above its title. */
    @Test
    public void onTvNowCardsShowTheProgramsFirstLine() throws Exception {
        // Resets the channels and EPG kept in the database by an earlier test, with the same
        // helper as the live TV tests.
        LiveTvTest.freshChannels((PlayApplication) RuntimeEnvironment.getApplication());
        JsonObject program = backend.catalog().find("programs", "p101b");
        String title = Catalog.str(program, "title");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View card = null;
        for (long end = System.currentTimeMillis() + 20_000; card == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            card = liveCardOf(activity.getWindow().getDecorView(), title);
        }
        // The texts are gathered only for the failure message.
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        assertNotNull(title + " " + texts, card);
        TextView line = card.findViewById(R.id.play_live_title);
        assertEquals(View.VISIBLE, line.getVisibility());
        // The first line shows the genre of catalog program p101b.
        assertEquals(Catalog.str(program, "genre"), line.getText().toString());
    }

    /** The live card whose program title (in its subtitle view) is the given one, or null. */
    private static View liveCardOf(View view, String title) {
        // Fully qualified, since the live player's ui package holds a different class of the same
        // simple name.
        if (view instanceof com.welvelia.androidtv.sfrplay.card.LiveCardView) {
            TextView subtitle = view.findViewById(R.id.play_live_subtitle);
            // A card with another title gives null without searching inside it, and the search
            // goes on with its siblings.
            return title.equals(subtitle.getText().toString()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = liveCardOf(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFailedHomeCallShowsTheErrorDialog() throws Exception {
        // Every call under /auth/ now gets status 500, until the after-each method resets it.
        backend.fail("/auth/", 500);
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = null;
        for (long end = System.currentTimeMillis() + 20_000; dialog == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // The latest alert dialog that Robolectric saw built, or null while none was.
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(backend.requests().toString(), dialog);
        assertTrue(dialog.isShowing());
        // The title is compared to the default error title read from the dialog's own context.
        assertEquals(dialog.getContext().getString(R.string.androidtv_error_default_title), shadowOf(dialog).getTitle().toString());
    }

    private static void collect(View view, List<String> texts) {
        // Skips a view that is not visible, with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
