/*
 * Drives the app's on-demand screens under Robolectric against one Backend shared by the class,
 * and checks what they show: store logos, catalogue rows and their categories, the tabbed
 * alternative view, replay by channel, film and series details, the favourites and
 * continue-watching grids, a live programme's details and the kids section. Each test builds
 * activities with Robolectric and then polls with await, which idles the main looper until a
 * condition on adapters or visible texts holds. The helpers find the first fragment that has a
 * leanback adapter, read row headers and card titles, and walk visible TextViews. The
 * ServicesManager singleton is cleared around the class and after each test, and the configuration
 * flag and autoplay are put back after every test.
 */
package com.welvelia.androidtv.sfrplay.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.ContentCatalog;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.google.gson.JsonObject;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.FragmentLoaderActivitySettings;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.app.detail.ProgramDetailActivity;
import com.welvelia.androidtv.sfrplay.app.replay.CatalogSFRPlayActivity;
import com.welvelia.androidtv.sfrplay.app.replay.ReplayByChannelActivity;
import com.welvelia.androidtv.sfrplay.content.ContentLauncher;
import com.welvelia.androidtv.sfrplay.settings.PlayMenu;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;
import com.welvelia.androidtv.vod.ondemand.OnDemandFragment;

import app.ondemand.rows.BrowseRowsFragment;
import app.core.ServicesManager;
import app.core.services.LoggerAccessor;
import backend.Backend;
import backend.LauncherStart;
import backend.SystemPart;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * On demand, replay catalogue, details, favourites and continue-watching grids and the kids
 * section, from the program's screens against the stand-in back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class OnDemandTest {

    /**
     * Shared by every test; setConfiguration edits its catalog JSON in place, so a changed value
     * lasts until answerAgain writes it back.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Clearing the services singleton before the first test keeps an instance left by an
        // earlier class in the same process from serving this class's Application.
        Reset.clear();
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
        // Puts back, on the shared backend and in the process, what single tests change: the
        // stores route, the on-demand view flag (set true by the alternative-view tests) and
        // autoplay (set true by the kids test).
        backend.fail("/auth/mobile/v1/stores", 0);
        setConfiguration("use_alternative_on_demand_view", "false");
        ((PlayApplication) RuntimeEnvironment.getApplication()).getProvider(PlayPreferences.class).setAutoplay(false);
        // Cleared after each test so the next test's Application sets the services up again.
        Reset.clear();
    }

    /** The services are set up once a process: each test's Application sets them up again. */
    private static class Reset extends ServicesManager {
        private Reset() {
            super(null, null, null);
        }

        static void clear() {
            instance = null;
        }
    }

    @Test
    public void onDemandListsTheStoresAndTheCatalogueRowsWhoseMoreCardOpensTheCategory() throws Exception {
        MainActivity main = openOnDemand();

        // The stores as logos; the first one, selected, opens the program's catalogue.
        assertEquals("[Cinéma, Séries, Studio Une, Ciné Club, Jeunesse, Replay]", titles(rows(main.getMainFragment().getMainFragment(), 0)).toString());
        // The first store is selected on arrival, so the main activity has already started the
        // catalogue; next waits for that intent and builds the activity it names.
        CatalogSFRPlayActivity catalog = (CatalogSFRPlayActivity) next(main);
        // The catalogue rows arrive asynchronously, so the row is looked up by its header only
        // once it exists.
        await(() -> rowNames(catalog).contains("FILMS À L'AFFICHE"));
        ObjectAdapter films = rows(catalog, rowNames(catalog).indexOf("FILMS À L'AFFICHE"));
        assertEquals(8, films.size());
        assertEquals("Les Ailes du Désert", titles(films).get(0));

        // The "more" card opens the category, which lists its products.
        ContentLauncher.openItem(catalog, films.get(7));
        // The row's 8 cards end with the "more" card at index 7, which starts VodCategoryActivity.
        VodCategoryActivity category = (VodCategoryActivity) next(catalog);
        // content stays null until the grid fragment is attached, so it is checked before the
        // adapter's size.
        await(() -> content(category) != null && adapter(content(category)).size() == 8);
        assertTrue(texts(category).contains("Films à l'affiche"));
        // Index 7 is the eighth and last product of the category.
        assertEquals("Le Jardin d'Hiver", titles(adapter(content(category))).get(7));
    }

    @Test
    public void theAlternativeViewShowsTheDiscoverAndMyChannelsTabs() throws Exception {
        // Written into the backend's configuration before the app fetches it, so the alternative
        // view is used when the screen opens.
        setConfiguration("use_alternative_on_demand_view", "true");
        MainActivity main = openOnDemand();

        OnDemandFragment onDemand = (OnDemandFragment) main.getMainFragment().getMainFragment();
        assertTrue(texts(main).toString(), texts(main).containsAll(List.of("Discover", "My channels", "All channels")));
        // The discover fragment is added by tag before its rows come, so both are awaited.
        await(() -> onDemand.getChildFragmentManager().findFragmentByTag("ondemand_discover_fragment") != null
                && rowNames(onDemand.getChildFragmentManager().findFragmentByTag("ondemand_discover_fragment")).contains("POUR LES ENFANTS"));
        Fragment discover = onDemand.getChildFragmentManager().findFragmentByTag("ondemand_discover_fragment");
        // Sorted so the check does not depend on the order of the cards in the row.
        assertEquals(List.of("Le Voyage de Lila", "Pomme et ses Amis"), titles(rows(discover, rowNames(discover).indexOf("POUR LES ENFANTS"))).stream().sorted().collect(java.util.stream.Collectors.toList()));

        // My channels: a row per store, its logo first.
        onDemand.onMenuItemFocus(1);
        // Focusing tab 1 switches to My channels; 6 rows means one per store, as in the six store
        // logos of the first test, and the first row must have cards before its logo is read.
        await(() -> onDemand.getChildFragmentManager().findFragmentByTag("ondemand_mychannels_fragment") != null
                && adapter(onDemand.getChildFragmentManager().findFragmentByTag("ondemand_mychannels_fragment")).size() == 6
                && rows(onDemand.getChildFragmentManager().findFragmentByTag("ondemand_mychannels_fragment"), 0).size() > 0);
        assertEquals("Cinéma", titles(rows(onDemand.getChildFragmentManager().findFragmentByTag("ondemand_mychannels_fragment"), 0)).get(0));
    }

    @Test
    public void theDiscoverRowsThatArriveWhileTheScreenIsPausedShowOnceItResumes() throws Exception {
        setConfiguration("use_alternative_on_demand_view", "true");
        new SystemPart(RuntimeEnvironment.getApplication()).startProcess();
        // The controller is kept so the test can pause and resume the activity itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        await(() -> texts(main).contains("Highlights"));
        // The configuration value is read off the main thread through onWorker and polled until
        // non-null, so the app has its configuration before the catalog menu is selected.
        awaitValue(() -> onWorker(() -> LoggerAccessor.getLogger().getValue("use_alternative_on_demand_view", null)));
        main.getMainFragment().selectCategory(PlayMenu.MENU_CATALOG);
        await(() -> main.getMainFragment().getMainFragment() instanceof OnDemandFragment);
        OnDemandFragment onDemand = (OnDemandFragment) main.getMainFragment().getMainFragment();
        await(() -> onDemand.getChildFragmentManager().findFragmentByTag("ondemand_discover_fragment") != null);
        Fragment discover = onDemand.getChildFragmentManager().findFragmentByTag("ondemand_discover_fragment");

        // The screen pauses as soon as the discover tab is in place, comes back (which reloads the
        // contents) and pauses again at once, so the contents arrive while it is paused.
        controller.pause().resume().pause();
        // A one-element array lets the observer lambda increment the count.
        int[] emissions = new int[1];
        android.arch.lifecycle.Observer<List<Asset>> counter = assets -> emissions[0]++;
        // observeForever counts every emission regardless of the activity's paused state.
        provider().getParentalAssets().observeForever(counter);
        // Paused until the reloaded contents have come and no more come for a second.
        await(() -> emissions[0] >= 2);
        // quiet counts consecutive rounds in which no emission arrived and drops to 0 when the
        // count moves; for example, with 2 emissions steady the rounds give quiet 1, 2, … until
        // 10, while a third emission during a round sets it back to 0. Each round idles the looper
        // 100 ms and sleeps 100 ms.
        for (int seen = -1, quiet = 0; quiet < 10; quiet = seen == emissions[0] ? quiet + 1 : 0) {
            seen = emissions[0];
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // Removed so the counter does not outlive the test.
        provider().getParentalAssets().removeObserver(counter);

        // Resumed, the screen shows the rows that arrived, without waiting for new contents.
        controller.resume();
        // One second of looper time lets the resumed fragment apply the rows it already holds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(rowNames(discover).toString(), rowNames(discover).containsAll(List.of("À LA UNE", "POUR LES ENFANTS")));
    }

    @Test
    public void theReplayCatalogueListsAChannelsProgrammesAndTheSelectedOneOpensThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stores are polled from the provider until its categories LiveData has a value.
        List<Asset> stores = awaitValue(() -> provider().getCatalogCategories().getValue());
        // get() throws NoSuchElementException if no store has the id store-replay.
        Asset replay = stores.stream().filter(s -> s.getId().equals("store-replay")).findFirst().get();
        ReplayByChannelActivity activity = Robolectric.buildActivity(ReplayByChannelActivity.class,
                new Intent(app, ReplayByChannelActivity.class).putExtra("category", replay)).setup().get();

        await(() -> rowNames(activity).contains("HORIZON UNE"));
        assertEquals("Le Journal du Matin", titles(rows(activity, rowNames(activity).indexOf("HORIZON UNE"))).get(0));
        // The activity the replay screen starts for its selected programme; only the prefix of its
        // item id is checked.
        Intent player = startedAfter(activity);
        assertEquals("REPLAY", player.getStringExtra("vod_type"));
        assertTrue(player.getStringExtra("item_id").startsWith("p101a-"));
    }

    @Test
    public void filmsAndSeriesHaveTheirDetailsEpisodesAndCast() throws Exception {
        ContentProvider2 provider = provider();
        // The LiveData may first hold a value without a description, so the test waits for one
        // that has it.
        android.arch.lifecycle.LiveData<Content> filmData = provider.getContentDetails(vod("v1", Content.ContentType.VOD));
        Vod film = (Vod) awaitValue(() -> filmData.getValue() != null && filmData.getValue().getDescription() != null ? filmData.getValue() : null);
        assertEquals(2017, film.getYear());
        // 6300_000 ms is 6300 s, that is 105 minutes.
        assertEquals(6300_000L, film.getDurationMs());
        assertEquals("Hélène Marchal", film.getCast().get(0).getName());
        assertTrue(film.getDescription().startsWith("Sur une île"));

        android.arch.lifecycle.LiveData<Content> seriesData = provider.getContentDetails(vod("v5", Content.ContentType.VOD_SERIE));
        // Polled until the value is a ContentCatalog, which holds the series' bundles.
        ContentCatalog series = (ContentCatalog) awaitValue(() -> seriesData.getValue() instanceof ContentCatalog ? seriesData.getValue() : null);
        assertEquals(2, series.getBundles().size());
        // Bundle 1 is the second bundle and item 1 its second episode.
        assertEquals("L'Héritage", series.getBundles().get(1).getItems().get(1).getTitle());
    }

    @Test
    public void theFavouritesAndContinueWatchingGridsListTheSignedInAccountsItems() throws Exception {
        // The grids list the signed-in account's items, so the sign-in comes first.
        LauncherStart.signIn(RuntimeEnvironment.getApplication());
        FragmentActivity favourites = grid(R.layout.play_favorite_activity);
        await(() -> content(favourites) != null && adapter(content(favourites)).size() == 8);
        assertEquals("Le Phare des Brumes", titles(adapter(content(favourites))).get(0));

        FragmentActivity watching = grid(R.layout.play_continue_watching_activity);
        await(() -> content(watching) != null && adapter(content(watching)).size() == 8);
        assertEquals("Course Contre la Nuit", titles(adapter(content(watching))).get(0));
    }

    @Test
    public void signedOutTheFavouritesGridSaysThereAreNone() throws Exception {
        // No sign-in here, so the grid shows the empty-state string instead of cards.
        FragmentActivity favourites = grid(R.layout.play_favorite_activity);
        await(() -> texts(favourites).contains(favourites.getString(R.string.tv_vod_no_favorite)));
    }

    @Test
    public void aLiveProgrammeOpensItsDetailsWhoseWatchActionOpensTheLivePlayer() throws Exception {
        LauncherStart.signIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> texts(main).contains("Série : Les Voisins"));
        // Row 0 of the main fragment holds the highlights, where the live programme's card is
        // found by title.
        ObjectAdapter highlights = rows(main.getMainFragment().getMainFragment(), 0);
        ContentLauncher.openItem(main, highlights.get(titles(highlights).indexOf("Série : Les Voisins")));

        ProgramDetailActivity detail = (ProgramDetailActivity) next(main);
        await(() -> texts(detail).contains(detail.getString(R.string.tv_detailed_content_action_watch)));
        assertTrue(texts(detail).toString(), texts(detail).contains("Série : Les Voisins"));
        // The schedule is shown as a time range such as "20:50 - 21:40".
        assertTrue(texts(detail).toString(), texts(detail).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d")));
        detail.findViewById(R.id.program_detail_watch_btn).performClick();
        // The program's route to a channel: its link (the channel's EPG id), which the live player opens.
        assertEquals("sfrplay://channel/NEUF_PARAMOUNT", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void theKidsSectionShowsTheKidsStoresCategoriesAndTitles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((PlayApplication) app).getProvider(PlayPreferences.class).setAutoplay(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The kids store list comes with the configuration of the init-app answer.
        awaitValue(() -> onWorker(() -> LoggerAccessor.getLogger().getValue("kids_stores_list", null)));

        // The kids title and section headers appear only once the kids stores from the
        // configuration have loaded.
        await(() -> texts(main).contains("Pomme et ses Amis"));
        assertTrue(texts(main).toString(), texts(main).containsAll(List.of("Jeunesse", "DESSINS ANIMÉS")));
    }

    // Helpers

    /** The menu's "On demand", with the library components the system starts with the process. */
    private MainActivity openOnDemand() throws Exception {
        // Same start as the pause test, then waits for the home texts and the configuration before
        // opening the catalog menu.
        new SystemPart(RuntimeEnvironment.getApplication()).startProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> texts(main).contains("Highlights"));
        awaitValue(() -> onWorker(() -> LoggerAccessor.getLogger().getValue("use_alternative_on_demand_view", null)));
        main.getMainFragment().selectCategory(PlayMenu.MENU_CATALOG);
        // Either view counts: the rows fragment once it has at least one row, or the
        // OnDemandFragment of the alternative view.
        await(() -> main.getMainFragment().getMainFragment() instanceof BrowseRowsFragment && adapter(main.getMainFragment().getMainFragment()).size() > 0
                || main.getMainFragment().getMainFragment() instanceof OnDemandFragment);
        return main;
    }

    private static void setConfiguration(String key, String value) {
        // The first configuration's content is an array of key/value objects; every entry with the
        // key gets the new value, and an unknown key changes nothing without any error.
        JsonObject play = backend.catalog().root().getAsJsonArray("configurations").get(0).getAsJsonObject();
        play.getAsJsonArray("content").forEach(e -> {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) {
                e.getAsJsonObject().addProperty("value", value);
            }
        });
    }

    private static FragmentActivity grid(int layout) {
        // FragmentLoaderActivitySettings shows the fragment of the given layout resource, here a
        // favourites or continue-watching grid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentLoaderActivitySettings.class)
                .putExtra(FragmentLoaderActivitySettings.FRAGMENT_RES_KEY, layout);
        return Robolectric.buildActivity(FragmentLoaderActivitySettings.class, intent).setup().get();
    }

    private static ContentProvider2 provider() {
        return ((PlayApplication) RuntimeEnvironment.getApplication()).getProvider(ContentProvider2.class);
    }

    private static Vod vod(String id, Content.ContentType type) {
        return Vod.builder().setId(id).setContentType(type).build();
    }

    /** The activity the given one started, opened as the system would. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = startedAfter(from);
        // Builds and sets up the class named in the intent's component, so the intent must name
        // its component explicitly.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static Intent startedAfter(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // a later start, or null until one happens.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static ObjectAdapter adapter(Fragment fragment) {
        // Only rows and vertical grid fragments have an adapter here; null for every other
        // fragment, which is how content picks the screen's rows or grid.
        if (fragment instanceof android.support.v17.leanback.app.RowsSupportFragment) {
            return ((android.support.v17.leanback.app.RowsSupportFragment) fragment).getAdapter();
        }
        return fragment instanceof android.support.v17.leanback.app.VerticalGridSupportFragment
                ? ((android.support.v17.leanback.app.VerticalGridSupportFragment) fragment).getAdapter() : null;
    }

    private static ObjectAdapter rows(Fragment fragment, int row) {
        // The entry at that index must be a ListRow, or the cast fails.
        return ((ListRow) adapter(fragment).get(row)).getAdapter();
    }

    private static ObjectAdapter rows(FragmentActivity activity, int row) {
        return rows(content(activity), row);
    }

    /** The activity's rows or grid fragment. */
    private static Fragment content(FragmentActivity activity) {
        // The first fragment with an adapter; null while none is attached, which the await
        // conditions check before reading it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (adapter(fragment) != null) {
                return fragment;
            }
        }
        return null;
    }

    private static List<String> rowNames(FragmentActivity activity) {
        // An empty list while no content fragment exists lets contains be polled from the start.
        return content(activity) == null ? new ArrayList<>() : rowNames(content(activity));
    }

    private static List<String> rowNames(Fragment fragment) {
        List<String> names = new ArrayList<>();
        ObjectAdapter rows = adapter(fragment);
        // Only ListRow entries contribute a header name.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.get(i) instanceof ListRow) {
                names.add(((ListRow) rows.get(i)).getHeaderItem().getName());
            }
        }
        return names;
    }

    private static List<String> titles(ObjectAdapter items) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // Channel logo cards take their title from their channel; any other card is read
            // through a getTitle method found by reflection, and a card without one throws
            // NoSuchMethodException.
            Object title = item instanceof com.welvelia.androidtv.common.item.ChannelLogoItem
                    ? ((com.welvelia.androidtv.common.item.ChannelLogoItem) item).getChannel().getTitle()
                    : item.getClass().getMethod("getTitle").invoke(item);
            // String.valueOf turns a null title into "null" rather than failing.
            titles.add(String.valueOf(title));
        }
        return titles;
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped with its whole subtree, so only visible texts are collected.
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

    /** Runs the main looper until the condition holds (at most 20 s). */
    private static void await(BooleanSupplier condition) throws Exception {
        // The 20-second limit is real time; each round idles 100 ms of looper time and sleeps 20
        // ms, and the failure message lists the backend's requests.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); ) {
            assertTrue("condition not reached; requests: " + backend.requests(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static <T> T awaitValue(Callable<T> value) throws Exception {
        Object[] got = new Object[1];
        await(() -> {
            try {
                // The value is kept and the wait ends at the first non-null result; a checked
                // exception is rethrown as AssertionError because BooleanSupplier cannot throw it.
                return (got[0] = value.call()) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }

    private static <T> T onWorker(Callable<T> call) throws Exception {
        // A new single-thread executor per call, shut down in finally, waits at most 60 seconds
        // for the result.
        java.util.concurrent.ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get(60, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }
}
