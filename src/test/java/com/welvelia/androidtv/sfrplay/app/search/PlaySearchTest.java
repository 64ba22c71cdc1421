/*
 * Runs the search screen from end to end under Robolectric against the back end that
 * Backend.startForProgram starts once for the whole class. Each test opens the home and presses
 * search, then answers or cancels the speech recognizer that the search screen launches. It then
 * types or speaks words and polls the main looper until cards, texts or back-end requests show up.
 * Every test calls openSearch, then answerRecognizer, before typing, so the recognizer's launch is
 * consumed first. The checks read the back end's request log, the intents the activities started
 * and the visible texts of the view tree.
 */
package com.welvelia.androidtv.sfrplay.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.cache.CacheRegistry;

import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.item.BaseItem;
import com.welvelia.androidtv.liveplayer.ui.service.TvMediaBrowserService;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.app.player.live.PlayLivePlayerActivity;
import com.welvelia.androidtv.sfrplay.app.player.vod.PlayMediaPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.LauncherStart;
import backend.SystemPart;

/**
 * Search from the home's SEARCH key: typed or spoken words give the stand-in's matching titles;
 * the search screen first starts the system's speech recognizer, which answers or is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlaySearchTest {

    /**
     * Shared by every test of the class, so its request log keeps the requests of earlier tests;
     * the kids test therefore only checks requests made after a recorded count.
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

    @Test
    public void typedWordShowsTheMatchingTitleWhichOpensThePlayer() throws Exception {
        ActivityController<PlaySearchActivity> search = openSearch();
        // Cancelling with no data leaves the search field empty, so the typed word is the only
        // thing searched.
        answerRecognizer(search, Activity.RESULT_CANCELED, null);
        type(search.get(), "Phare");

        View card = awaitCard(search.get(), "Le Phare des Brumes");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        card.performClick();
        // Takes the intent that the card's click started; a second call would not return it again.
        Intent opened = shadowOf(search.get()).getNextStartedActivity();
        assertEquals(PlayMediaPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // The expected item_id is the id that the back end's catalog gives this title.
        assertEquals("v1", opened.getStringExtra("item_id"));
    }

    /** A TV result (a programme on air) opens its channel's link, on which the live player plays the channel. */
    @Test
    public void tvResultPlaysItsChannelLiveWithNoError() throws Exception {
        // The Room database outlives the test's Application: as on a profile change, the providers
        // drop the channels and the EPG they keep there.
        ((PlayApplication) RuntimeEnvironment.getApplication()).getProvider(ContentProvider2.class).connect(false);
        LauncherStart.signIn(RuntimeEnvironment.getApplication());
        ActivityController<PlaySearchActivity> search = openSearch();
        answerRecognizer(search, Activity.RESULT_CANCELED, null);
        type(search.get(), "Reportages");

        awaitCard(search.get(), "Les Grands Reportages").performClick();
        // The intent is kept so the live player is built from the very same link, and its data
        // string is printed if the check fails.
        Intent link = shadowOf(search.get()).getNextStartedActivity();
        // The system's part: the player binds the media browser service of the manifest.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TvMediaBrowserService.class),
                Robolectric.buildService(TvMediaBrowserService.class).create().get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // setup() runs create, start and resume, so the player starts on the link's data right
        // away.
        Robolectric.buildActivity(PlayLivePlayerActivity.class, link).setup();
        // The log's line format is the method, the path, "->" and the status; this is the
        // channel's stream manifest answered with 200.
        String stream = "GET /streams/live/NEUF_ALTICESTUDIO/manifest.mpd -> 200";
        // At most 300 rounds; each round sleeps 50 ms, so the wait gives up after about 15 s of
        // wall time.
        for (int i = 0; i < 300 && !backend.requests().contains(stream); i++) {
            idle();
        }
        assertTrue(link.getDataString() + " " + backend.requests(), backend.requests().contains(stream));
        // ShadowDialog covers every dialog, not only alert dialogs, so any error popup from the
        // player fails the test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wordMatchingNothingShowsTheEmptyResultAndNoError() throws Exception {
        ActivityController<PlaySearchActivity> search = openSearch();
        answerRecognizer(search, Activity.RESULT_CANCELED, null);
        type(search.get(), "Zorglub");

        // Matching on the list's toString finds the path inside any logged entry; the loop waits
        // at most 100 rounds for the search call.
        for (int i = 0; i < 100 && !backend.requests().toString().contains("/search/Zorglub?"); i++) {
            idle();
        }
        // Ten more rounds let the answer be parsed and the empty text be shown before the checks
        // below read the screen.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        // The full query and the 200 status show that the empty result came from an answered
        // request, not from a failed one.
        assertTrue(backend.requests().toString(), backend.requests().toString().contains("/search/Zorglub?productsCount=10&app=streamapp&device=androidtv -> 200"));
        assertTrue(texts(search.get()).contains(search.get().getString(R.string.search_result_empty)));
        // No card from the Phare search of another test may appear among these results.
        assertNull(findCard(search.get().getWindow().getDecorView(), "Le Phare des Brumes"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The recognizer's words fill the search field; the first word is searched. */
    @Test
    public void spokenWordsShowTheTitleMatchingTheFirstWord() throws Exception {
        ActivityController<PlaySearchActivity> search = openSearch();
        answerRecognizer(search, Activity.RESULT_OK, "Phare des Brumes");

        awaitCard(search.get(), "Le Phare des Brumes");
        assertEquals("Phare des Brumes", ((TextView) search.get().findViewById(R.id.lb_search_text_editor)).getText().toString());
        // The "?" right after Phare means the request's search word was exactly that first word,
        // not the whole phrase.
        assertTrue(backend.requests().toString(), backend.requests().toString().contains("/search/Phare?"));
    }

    /** Kids mode as the program stores it (PlayPreferences' "pkb.kme" in the "sfrplay" store): no call, the youth-mode text. */
    @Test
    public void kidsProfileShowsTheYouthModeText() throws Exception {
        // Set before openSearch, so the home and the search screen both run with kids mode on.
        CacheRegistry.getService(RuntimeEnvironment.getApplication()).updateBoolean("sfrplay", "pkb.kme", true);
        try {
            ActivityController<PlaySearchActivity> search = openSearch();
            // Requests up to this point include the home's calls and those of earlier tests; only
            // the ones after this count are checked.
            int calls = backend.requests().size();
            answerRecognizer(search, Activity.RESULT_OK, "Phare");
            // Nothing is expected to be requested, so there is no condition to wait on; a fixed
            // ten rounds give the screen time to show its text.
            for (int i = 0; i < 10; i++) {
                idle();
            }

            List<String> texts = texts(search.get());
            assertTrue(texts.toString(), texts.contains(search.get().getString(R.string.search_result_youth_mode)));
            // Looks only at the requests made after the recorded count: none of them may be a
            // search.
            assertTrue(backend.requests().toString(), !backend.requests().subList(calls, backend.requests().size()).toString().contains("/search/"));
        } finally {
            // The preference store outlives the test's Application.
            CacheRegistry.getService(RuntimeEnvironment.getApplication()).updateBoolean("sfrplay", "pkb.kme", false);
        }
    }

    /**
     * Builds the home and asks it for search, then checks that the intent it started targets
     * PlaySearchActivity. The search screen is built from that intent so its extras carry over,
     * and the controller is returned so callers can pause and resume it.
     */
    private ActivityController<PlaySearchActivity> openSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSearchRequested();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaySearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlaySearchActivity.class, intent).setup();
    }

    /** The system's speech recognizer, which the search starts on opening, answers with these words (or is cancelled). */
    private static void answerRecognizer(ActivityController<PlaySearchActivity> search, int result, String words) throws Exception {
        // Polls up to 50 rounds for the screen's startActivityForResult;
        // getNextStartedActivityForResult consumes it, so it is found only once.
        ShadowActivity.IntentForResult recognizer = null;
        for (int i = 0; i < 50 && recognizer == null; i++) {
            idle();
            recognizer = shadowOf(search.get()).getNextStartedActivityForResult();
        }
        assertNotNull(recognizer);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());
        // Pausing before the result and resuming after it follows Android's order, where
        // onActivityResult arrives while the activity is paused and before onResume.
        search.pause();
        Intent data = new Intent();
        // With null words the data carries no EXTRA_RESULTS, which is how a cancelled recognizer
        // answers.
        if (words != null) {
            data.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(words)));
        }
        // Delivers the result code and data to the activity's onActivityResult as the answer to
        // the recognizer's intent.
        shadowOf(search.get()).receiveResult(recognizer.intent, result, data);
        search.resume();
    }

    /** Moves to the text field, types the words and sends the keyboard's search action. */
    private static void type(PlaySearchActivity search, String words) {
        TextView editor = search.findViewById(R.id.lb_search_text_editor);
        editor.requestFocus();
        editor.setText(words);
        // Sends the search action as the on-screen keyboard would; the text set just above is what
        // gets searched.
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void idle() throws InterruptedException {
        // The real sleep lets work off the main thread, such as back-end calls, move ahead.
        // idleFor then moves the main looper's clock 100 ms forward and runs the tasks due in that
        // time.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The card of the results whose item has that title, once the results show. */
    private static View awaitCard(PlaySearchActivity search, String title) throws Exception {
        // Up to 300 rounds of idle, which is about 15 s of sleeping, before the error below.
        for (int i = 0; i < 300; i++) {
            idle();
            View card = findCard(search.getWindow().getDecorView(), title);
            if (card != null) {
                return card;
            }
        }
        // The message lists the visible texts and every logged request, which shows whether the
        // search was sent and what the screen showed instead.
        throw new AssertionError("no card " + title + " " + texts(search) + " " + backend.requests());
    }

    /** A card of a results row (leanback's HorizontalGridView) whose item has that title. */
    private static View findCard(View view, String title) {
        // Searches depth first. Inside a HorizontalGridView only its attached children are looked
        // at, so a card is found only once it is laid out, and the search does not go into the
        // cards' own views.
        if (view instanceof HorizontalGridView) {
            HorizontalGridView row = (HorizontalGridView) view;
            for (int i = 0; i < row.getChildCount(); i++) {
                // Every child of a leanback results row has an ItemBridgeAdapter.ViewHolder, whose
                // getItem is the row item that the card shows.
                Object item = ((ItemBridgeAdapter.ViewHolder) row.getChildViewHolder(row.getChildAt(i))).getItem();
                // Items that are not BaseItem are skipped, and titles must match exactly,
                // including letter case.
                if (item instanceof BaseItem && title.equals(((BaseItem) item).getTitle())) {
                    return row.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View card = findCard(((ViewGroup) view).getChildAt(i), title);
                if (card != null) {
                    return card;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view is skipped together with all its children, so the list holds
        // only texts that can be seen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Text fields are TextViews too, so the search field's text is also collected.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
