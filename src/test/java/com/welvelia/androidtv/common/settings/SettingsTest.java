/*
 * Drives the settings screens of the home menu with remote keys through SystemPart and checks what
 * they show and store, against one Backend started for the class. The looper is paused, so nothing
 * runs until settle(), which hands SystemPart the back end's request count and a 20 second limit,
 * and then closes any dialog that opened. Tests open MainActivity, pick the settings category,
 * move focus onto the first card and step on with keys. Several tests recreate the top activity to
 * check that a screen is rebuilt from its saved state. Signing in goes through the account store
 * on a worker thread, followed by a profile refresh.
 */
package com.welvelia.androidtv.common.settings;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.support.v17.leanback.widget.ImageCardView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import account.manager.AccountManager2;
import backend.Backend;
import backend.SystemPart;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.MainActivity;
import com.welvelia.androidtv.sfrplay.PlayApplication;
import com.welvelia.androidtv.sfrplay.PlayDefaultMainAndroidTv;
import com.welvelia.androidtv.sfrplay.PlayKidsMainAndroidTv;
import com.welvelia.androidtv.sfrplay.account.AuthenticatorActivityTvSfr;
import com.welvelia.androidtv.sfrplay.settings.PlayMenu;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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

/**
 * The settings of the home's menu, driven with the remote as the start runner does (SystemPart),
 * against the stand-in back end: cards, general, youth protection, about, account, devices, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = SystemPart.Starts.class)
public class SettingsTest {

    private static Backend backend;
    private Application app;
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
        // The view model factory kept from an earlier test is forgotten before this test's
        // Application is used.
        SystemPart.forgetViewModelFactory();
        app = RuntimeEnvironment.getApplication();
        system = new SystemPart(app);
        // From here on, input goes through system.key as remote key presses.
        system.useRemote();
    }

    @After
    public void answerAgain() {
        // Sets the /sekai/ failure code back to 0 after aFailedDeviceListShowsTheErrorText made
        // the path answer 500.
        backend.fail("/sekai/", 0);
    }

    @Test
    public void settingsShowsItsCardsWithTheirIcons() throws Exception {
        openSettings();
        List<ImageCardView> cards = new ArrayList<>();
        // Only cards shown on screen are collected, in tree order, so the expected titles also fix
        // the order of the cards.
        find(system.top().getWindow().getDecorView(), ImageCardView.class, cards);
        List<String> titles = new ArrayList<>();
        for (ImageCardView card : cards) {
            titles.add(card.getTitleText().toString());
            assertNotNull(card.getMainImageView().getDrawable());
        }
        assertEquals(List.of("Account", "General", "Youth protection", "About"), titles);
    }

    @Test
    public void generalPlayerModeSwitchIsShownAndStoredForTheNextStart() throws Exception {
        openSettings();
        // General, its player mode screen, the level 3 switch; then out and in again.
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_BACK, KEYCODE_BACK);
        // Two centers go back in to the switches, which are now built from what was stored.
        keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(system.texts().contains(app.getString(R.string.settings_general_player_mode_level3_title)));
        List<Switch> switches = new ArrayList<>();
        find(system.top().getWindow().getDecorView(), Switch.class, switches);
        // The first switch shows the level 3 lock just turned on; the second stays off.
        assertTrue(switches.get(0).isChecked());
        assertFalse(switches.get(1).isChecked());
        // What a new start reads.
        assertTrue(new PlayPreferences(app).isLevel3Locked());
    }

    @Test
    public void youthModeTurnsTheKidsMenuOnAndOff() throws Exception {
        signIn();
        openSettings();
        // Two rights reach Youth protection; one center opens it and the next turns its switch on,
        // which replaces the home with the kids one.
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(system.top() instanceof PlayKidsMainAndroidTv);
        assertTrue(new PlayPreferences(app).isKidsProfile());

        // The kids menu: its settings have the youth and about cards only.
        ((MainActivity) system.top()).getMainFragment().selectCategory(PlayMenu.MENU_SETTINGS);
        // The kids home's menu was switched to settings directly rather than with keys.
        settle();
        keys(KEYCODE_DPAD_RIGHT);
        // After one right, the first two texts are the youth and about cards, in that order.
        assertEquals(List.of(app.getString(R.string.settings_youth), app.getString(R.string.androidtv_settings_about)), system.texts().subList(0, 2));
        // Opening youth and turning its switch off brings the default home back, with its TV
        // entry.
        keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(system.top() instanceof PlayDefaultMainAndroidTv);
        assertTrue(system.texts().contains(app.getString(R.string.play_menu_tv)));
    }

    @Test
    public void signedOutTheYouthEntryOpensSignIn() throws Exception {
        openSettings();
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        List<Switch> switches = new ArrayList<>();
        find(system.top().getWindow().getDecorView(), Switch.class, switches);
        // When signed out, the row that holds the switch, its grandparent, is disabled; down and
        // center then open the sign-in activity.
        assertFalse(((View) switches.get(0).getParent().getParent()).isEnabled());
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(system.top() instanceof AuthenticatorActivityTvSfr);
    }

    @Test
    public void aboutShowsTheVersionAndTheStandInsLegalNotice() throws Exception {
        openSettings();
        // Three rights reach About, whose screen shows the version text.
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(system.texts().toString(), system.texts().contains("Version 1.0"));
        // Center opens the legal notice, a WebView whose last loaded URL lies under the back end's
        // pages/.
        keys(KEYCODE_DPAD_CENTER);
        List<WebView> pages = new ArrayList<>();
        find(system.top().getWindow().getDecorView(), WebView.class, pages);
        String url = shadowOf(pages.get(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url() + "pages/"));
        // The URL is fetched directly to check that the back end serves the notice there.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h1>Legal notice</h1>"));
        }
    }

    /** A configuration change (the screen turned, the display changed) makes the about screen again from its saved state. */
    @Test
    public void aboutShowsTheVersionAgainWhenItsScreenIsMadeAgain() throws Exception {
        openSettings();
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        // recreate() acts as a configuration change, and settle lets the screen rebuild before its
        // texts are read.
        system.top().recreate();
        settle();
        assertTrue(system.texts().toString(), system.texts().contains("Version 1.0"));
    }

    /** The same for the account screen of a signed-in user. */
    @Test
    public void accountShowsTheLoginAgainWhenItsScreenIsMadeAgain() throws Exception {
        signIn();
        openSettings();
        keys(KEYCODE_DPAD_CENTER);
        system.top().recreate();
        settle();
        // The first two texts are the signed-in login's name and number, as before the screen was
        // rebuilt.
        assertEquals(List.of("Alice Martin", "0612345678"), system.texts().subList(0, 2));
    }

    /** The same for the general settings. */
    @Test
    public void generalShowsThePlayerModeAgainWhenItsScreenIsMadeAgain() throws Exception {
        openSettings();
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        system.top().recreate();
        settle();
        assertTrue(system.texts().toString(), system.texts().contains(app.getString(R.string.settings_general_player_mode_title)));
    }

    /** The same for the general settings' player mode screen, and the screen before it with the back key. */
    @Test
    public void generalShowsThePlayerModeSwitchesAgainWhenTheirScreenIsMadeAgain() throws Exception {
        openSettings();
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        system.top().recreate();
        settle();
        assertTrue(system.texts().toString(), system.texts().contains(app.getString(R.string.settings_general_player_mode_level3_title)));
        List<Switch> switches = new ArrayList<>();
        find(system.top().getWindow().getDecorView(), Switch.class, switches);
        assertEquals(2, switches.size());
        // Back after the rebuild must reach the general screen, so the back stack is restored
        // along with the screen.
        keys(KEYCODE_BACK);
        assertTrue(system.texts().toString(), system.texts().contains(app.getString(R.string.settings_general_player_mode_title)));
    }

    /** The same for the youth protection screen. */
    @Test
    public void youthShowsItsSwitchAgainWhenItsScreenIsMadeAgain() throws Exception {
        openSettings();
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        system.top().recreate();
        settle();
        assertTrue(system.texts().toString(), system.texts().contains(app.getString(R.string.settings_youth_enable_title)));
        List<Switch> switches = new ArrayList<>();
        find(system.top().getWindow().getDecorView(), Switch.class, switches);
        // After the rebuild, the switch's row is still disabled for a signed-out user.
        assertFalse(((View) switches.get(0).getParent().getParent()).isEnabled());
    }

    /** The same for the account's sign-out confirmation. */
    @Test
    public void accountShowsTheSignOutConfirmationAgainWhenItsScreenIsMadeAgain() throws Exception {
        signIn();
        openSettings();
        // Center opens the account, two downs reach sign-out, and center shows its confirmation.
        keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        system.top().recreate();
        settle();
        assertTrue(system.texts().toString(), system.texts().contains(app.getString(R.string.androidtv_settings_account_logout_message_confirmation, "Alice Martin")));
    }

    @Test
    public void accountShowsTheLoginAndRemovingADeviceLeavesTheOthers() throws Exception {
        signIn();
        openSettings();
        keys(KEYCODE_DPAD_CENTER);
        assertEquals(List.of("Alice Martin", "0612345678"), system.texts().subList(0, 2));
        // Down and center open the device list; the three device names are texts 1 to 3.
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(List.of("Living room TV", "Alice's phone", "Kitchen tablet"), system.texts().subList(1, 4));
        // Down moves to the second device and center removes it, leaving the other two devices and
        // a detail line with the new count of 2.
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(List.of(app.getString(R.string.androidtv_settings_connected_devices_detail_x, "2", "Alice Martin"),
                "Living room TV", "Kitchen tablet"), system.texts());
    }

    @Test
    public void aFailedDeviceListShowsTheErrorText() throws Exception {
        signIn();
        // /sekai/ answers 500 from here on, before the device list is requested.
        backend.fail("/sekai/", 500);
        openSettings();
        keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        // The device list error string is the only text left.
        assertEquals(List.of(app.getString(R.string.androidtv_error_connected_device)), system.texts());
    }

    /**
     * A new start is a new process, which one test can't run: it checks what the next start reads
     * (the stored accounts, the stored settings) and what a new home of the same Application shows.
     */
    @Test
    public void logOutReturnsSignedOutAndTheNextStartStaysSignedOut() throws Exception {
        signIn();
        ((PlayApplication) app).getService(PlayPreferences.class).setLevel3Lock(true);
        openSettings();
        // The last two centers open the sign-out confirmation and then confirm it.
        keys(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertTrue(system.top() instanceof MainActivity);
        assertFalse(profiles().getCurrentProfile().isConnected());

        String type = app.getString(R.string.dalrera_account_sfr_type_sfr);
        // No account of the app's type is left stored, so the next start finds none.
        assertEquals(0, AccountManager.get(app).getAccountsByType(type).length);
        // The level 3 lock that was set before signing out is off again.
        assertFalse(new PlayPreferences(app).isLevel3Locked());
        // The profile is refreshed on a worker, as a new start would load it.
        onWorker(() -> {
            profiles().refresh();
            return null;
        });
        assertFalse(profiles().getCurrentProfile().isConnected());
        // A new default home over the same Application must show the signed-out message and not
        // the signed-in one.
        system.open(new Intent(app, PlayDefaultMainAndroidTv.class));
        settle();
        assertTrue(system.texts().contains(app.getString(R.string.menu_not_connected_user_msg)));
        assertFalse(system.texts().contains(app.getString(R.string.menu_connected_user_msg, "Alice Martin")));
    }

    /** The first account of accounts.json, stored as the sign-in stores it, then loaded by the profile provider. */
    private void signIn() throws Exception {
        final String type = app.getString(R.string.dalrera_account_sfr_type_sfr);
        onWorker(() -> {
            // Runs on a worker thread and waits at most 60 seconds; the refresh after it loads the
            // profile from the account just stored.
            AccountManager2.getInstance().getAccount(type).getAccountStore().authenticate("0612345678", "secret-one");
            profiles().refresh();
            return null;
        });
        // isFullyDone confirms that the profile finished loading before any settings screen opens.
        assertTrue(profiles().getCurrentProfile().isFullyDone());
    }

    /** The home, its menu's Settings, the focus on the first card. */
    private void openSettings() throws Exception {
        system.open(new Intent(app, MainActivity.class));
        settle();
        ((MainActivity) system.top()).getMainFragment().selectCategory(PlayMenu.MENU_SETTINGS);
        // The settings category was selected on the main fragment directly, not by key.
        settle();
        // One right moves focus from the menu onto the first card.
        keys(KEYCODE_DPAD_RIGHT);
    }

    /** Each key, then the system's part until the screen settles; error dialogs of other screens are closed. */
    private void keys(int... codes) throws Exception {
        // Each key is followed by a settle, so the next key reaches the screen the previous one
        // produced.
        for (int code : codes) {
            system.key(code);
            settle();
        }
    }

    private void settle() throws Exception {
        system.settle(() -> backend.requests().size(), 20_000);
        // Dialogs that appear while settling are dismissed and the screen is settled again, until
        // no dialog is left.
        while (system.dialog() != null) {
            system.dialog().dismiss();
            system.settle(() -> backend.requests().size(), 20_000);
        }
    }

    private ProfileProvider profiles() {
        return ((PlayApplication) app).getProvider(ProfileProvider.class);
    }

    /**
     * A new single thread for every call, shut down afterwards; get waits at most 60 seconds and
     * rethrows the call's exception.
     */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get(60, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }

    private static <T> void find(View view, Class<T> type, List<T> found) {
        // Only views that are shown are kept; the walk still goes into hidden groups, but their
        // children fail isShown.
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
