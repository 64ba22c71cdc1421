/*
 * Runs the main, non-kids bottom-navigation screen. A selection listener maps each tab to a
 * fragment, reusing any instance already registered under its tag, and passes it to
 * showNavigationFragment only when the main container holds a different class. The My Space,
 * settings and entry-point callbacks place sub-screens either into the myspace container on
 * tablets or as a titled full screen on phones, through two small helpers. Choosing the youth
 * section may first run a two-dialog flow that sets and confirms a four-character code, then
 * switches to the kids activity. getFeedbackData reports a few settings and the account login as
 * string pairs.
 */
package com.welvelia.android.sfrplay;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalrera.android.services.common.api.data.FeedbackData;
import com.dalrera.android.services.core.sfr.ui.application.AboutApplicationFragment;
import com.dalrera.android.services.core.ui.config.UpgradeFragment;
import com.dalrera.android.services.core.ui.nps.NpsDialog;
import com.dalrera.android.tv.v2.model.EntryPoint;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.services.DownloadSettings;
import com.welvelia.android.sfrplay.app.dialog.SecretCodeDialog;
import com.welvelia.android.sfrplay.app.explore.ExploreFragment;
import com.welvelia.android.sfrplay.app.guide.GuideFragment;
import com.welvelia.android.sfrplay.app.home.HomeFragment;
import com.welvelia.android.sfrplay.app.myspace.MySpaceFragment;
import com.welvelia.android.sfrplay.app.myspace.about.AboutFragment;
import com.welvelia.android.sfrplay.app.myspace.downloads.DownloadDetailFragment;
import com.welvelia.android.sfrplay.app.myspace.downloads.DownloadsFragment;
import com.welvelia.android.sfrplay.app.myspace.settings.SettingsFragment;
import com.welvelia.android.sfrplay.app.navigation.MySpaceCallback;
import com.welvelia.android.sfrplay.app.navigation.SettingsCallback;
import com.welvelia.android.sfrplay.app.ondemand.OnDemandFragment;
import com.welvelia.android.sfrplay.app.services.DownloadPolicy;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.welvelia.android.sfrplay.app.tv.live.LiveTvFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Default-mode counterpart of PlayBottomNavKidsActivity; fragmentManager, bottomNavigationView and
 * the show/replace helpers used below are inherited from PlayBottomNavActivity.
 */
public class PlayBottomNavDefaultActivity extends PlayBottomNavActivity
        implements FeedbackData.Provider, MySpaceCallback, SettingsCallback, com.welvelia.android.sfrplay.app.tv.replay.listener.EntryPointCallback{

    private static final Logger log = LoggerFactory.getLogger(PlayBottomNavDefaultActivity.class);

    /**
     * Listener pour le menu de navigation
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = (@NonNull MenuItem item) -> {

        // Onglet à naviguer
        String tag;
        Fragment hamburgerFragment;

        // Level de l'onglet
        String level;

        // Remplacement du fragment
        int id = item.getItemId();
        // Navigation guide
        if (id == R.id.play_navigation_guide) {

            tag = "ft_gu";
            // Looking up by tag first reuses the instance the fragment manager already holds for
            // this tab; a new fragment is built only when none is registered under that tag.
            hamburgerFragment = fragmentManager.findFragmentByTag(tag);
            if (hamburgerFragment == null) {
                hamburgerFragment = new GuideFragment();
            }
            level = "lvl1";

        } else if (id == R.id.play_navigation_tv) {

            // Navigation TV
            tag = "ft_tv";
            hamburgerFragment = fragmentManager.findFragmentByTag(tag);
            if (hamburgerFragment == null) {
                hamburgerFragment = new LiveTvFragment();
            }
            level = "lvl1";

        } else if (id == R.id.play_navigation_on_demand) {

            // Navigation VOD
            tag = "ft_od";
            hamburgerFragment = fragmentManager.findFragmentByTag(tag);
            if (hamburgerFragment == null) {
                hamburgerFragment = new OnDemandFragment();
            }
            level = "lvl1";

        } else if (id == R.id.play_navigation_myspace) {

            // Navigation Management
            tag = "ft_ms";
            hamburgerFragment = fragmentManager.findFragmentByTag(tag);
            if (hamburgerFragment == null) {
                hamburgerFragment = new MySpaceFragment();
            }
            // Clears any arguments a reused MySpaceFragment still carries, so every selection of
            // this tab hands it no arguments.
            hamburgerFragment.setArguments(null);
            level = "lvl1";

        } else {

            // Affichage de l'accueil
            tag = "ft_ho";
            // The fallback covers the root item and any unknown id, so an unexpected menu id still
            // lands on HomeFragment.
            hamburgerFragment = fragmentManager.findFragmentByTag(tag);
            if (hamburgerFragment == null) {
                hamburgerFragment = new HomeFragment();
            }
            // The level travels with the tag into showNavigationFragment; the four named tabs use
            // lvl1 and only the home fallback uses lvl0.
            level = "lvl0";
        }

        // Ouverture du fragment si elle n'est pas déjà active
        Fragment fragmentDisplayed = fragmentManager.findFragmentById(R.id.play_main_container);
        // Compares classes, not instances: tapping Guide while a GuideFragment is displayed does
        // nothing. The listener returns true in every case, so the tapped item is still marked
        // selected.
        if (fragmentDisplayed == null || !fragmentDisplayed.getClass().equals(hamburgerFragment.getClass())) {
            showNavigationFragment(hamburgerFragment, "", "", true, tag, level);
        }
        return true;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sélection par défaut de l'onglet racine
        if (bottomNavigationView != null) {
            // Setting the selected id behaves like a tap, so once the listener is attached this
            // reaches its fallback branch and shows HomeFragment.
            bottomNavigationView.setSelectedItemId(R.id.play_navigation_root);
        }

        // Ajout du fragment NPS
        if (getSupportFragmentManager().findFragmentByTag("nps_fragment") == null) {
            getSupportFragmentManager().beginTransaction().add(NpsDialog.newInstanceWithDefaultDelay(R.id.play_main_container), "nps_fragment").commit();
        }

        // Adding config fragment
        if (getSupportFragmentManager().findFragmentByTag("upgrade_fragment") == null) {
            getSupportFragmentManager().beginTransaction().add(UpgradeFragment.newInstance(), "upgrade_fragment").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Makes the search action visible after the superclass has built the menu; returning true
        // keeps the menu displayed.
        menu.findItem(R.id.action_search).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_search:

                Intent intent = new Intent(this, PlaySearchActivity.class);
                // Opens search as a separate activity; the transition override must follow
                // startActivity, with hold keeping this screen still while search slides up.
                startActivity(intent);
                // Animation d'ouverture de la recherche
                overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onFragmentShown(@NonNull Fragment fragment) {
        super.onFragmentShown(fragment);

        // True for any fragment other than the five tab roots, so the action bar shows an up
        // arrow. For example, SettingsFragment gives true and HomeFragment gives false.
        final boolean hideUpButton =
                !(fragment instanceof HomeFragment) &&
                        !(fragment instanceof OnDemandFragment) &&
                        !(fragment instanceof LiveTvFragment) &&
                        !(fragment instanceof GuideFragment) &&
                        !(fragment instanceof MySpaceFragment);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(hideUpButton);
        }
    }

    @MenuRes
    @Override
    protected int getNavigationMenuRes() {
        // Bottom bar menu for default mode; the kids activity returns a different menu.
        return R.menu.navigation;
    }

    @Override
    public BottomNavigationView.OnNavigationItemSelectedListener getNavigationListener() {
        return navigationListener;
    }

    @Override
    public void onSectionSelected(MySpaceCallback.Section section, int nbElements) {

        // Titre avec le nombre d'éléments lorsqu'il y en a
        final String title;
        // With 3 elements the title uses the count format filled with 3; with 0 (or a negative
        // count) the plain title is used.
        if (nbElements > 0) {
            title = getString(section.getTitleWithCountRes(), nbElements);
        } else {
            title = getString(section.getTitleRes());
        }

        // Every branch except YOUTH goes through replaceMainFragmentWithTitle with addToBackStack
        // false, so switching sections on a tablet does not stack entries.
        switch (section) {
            case ACCOUNT_AND_SETTINGS:
                replaceMainFragmentWithTitle(R.id.myspace_main_container, new SettingsFragment(), title, false);
                break;

            case MY_SELECTION: {

                final com.welvelia.android.sfrplay.app.myspace.myselection.MySelectionFragment info = new com.welvelia.android.sfrplay.app.myspace.myselection.MySelectionFragment();
                // The fragment also receives both title resources, so it holds the count and plain
                // forms itself.
                info.setTitles(section.getTitleWithCountRes(), section.getTitleRes());
                replaceMainFragmentWithTitle(R.id.myspace_main_container, info, title, false);

                break;
            }

            case ABOUT:
                replaceMainFragmentWithTitle(R.id.myspace_main_container, new AboutFragment(), title, false);
                break;

            case CONTINUE_WATCHING:
                // Tablets get the instance created with newInstance(true); phones get the default
                // constructor.
                replaceMainFragmentWithTitle(R.id.myspace_main_container, com.dalrera.android.services.common.ui.ScreenUtils.isTablet(this)
                        ? com.welvelia.android.sfrplay.app.myspace.continuewatching.ContinueWatchingFragment.newInstance(true)
                        : new com.welvelia.android.sfrplay.app.myspace.continuewatching.ContinueWatchingFragment(), title, false);
                break;

            case DOWNLOADS:
                final DownloadsFragment downloadsFragment = new DownloadsFragment();
                downloadsFragment.setTitles(section.getTitleWithCountRes(), section.getTitleRes());
                replaceMainFragmentWithTitle(R.id.myspace_main_container, downloadsFragment, title, false);
                break;

            case YOUTH:
                final DownloadPolicy downloadPolicy = ((ServiceProvider) getApplication()).getService(DownloadPolicy.class);
                // A stored code shorter than four characters starts the two-step code creation;
                // otherwise kids mode starts at once without asking for the code.
                if (downloadPolicy.getKidsModeCode().length() < 4) {
                    showEnterNewCodeDialog();
                } else {
                    switchToKidsMode();
                }
                break;

            default:
                // nothing to do
                break;
        }
    }

    @Override
    public void onDownloadSelected(Content vm, boolean withMobileNetwork) {

        String title = vm.getTitle();
        // Uses the back-stacked helper, so on a tablet the back key returns from the detail to the
        // downloads list.
        replaceMainFragmentOrDialog(R.id.myspace_main_container, DownloadDetailFragment.newInstance(vm.getId(), withMobileNetwork), title);
    }

    /**
     * Order matters: persist the kids flag, reload services, pop the whole back stack (null with
     * INCLUSIVE removes every entry), then start the kids activity and finish this one so back
     * cannot return to default mode.
     */
    private void switchToKidsMode() {
        ((ServiceProvider) getApplication()).getService(DownloadPolicy.class).setKidsModeEnabled(true);
        ((ServiceProvider) getApplication()).reload();

        // clear the back stack
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // redirect to kids mode
        final Intent intent = new Intent(this, PlayBottomNavKidsActivity.class);
        startActivity(intent);
        finish();
    }

    private void showEnterNewCodeDialog() {
        final SecretCodeDialog d = new SecretCodeDialog(this, SecretCodeDialog.Mode.ENTER_NEW_CODE);
        // The dismiss listener also runs when the dialog is cancelled; only a code of exactly four
        // characters moves on to confirmation, and anything else ends the flow silently.
        d.setOnDismissListener(dialog -> {
            final String code = d.getCode();
            if (code.length() == 4) {
                showConfirmCodeDialog(code);
            }
        });
        d.show();
    }

    private void showConfirmCodeDialog(final String firstEnteredCode) {
        final SecretCodeDialog d = new SecretCodeDialog(this, SecretCodeDialog.Mode.CONFIRM_CODE);
        // The dialog receives the first code as the expected value and the mismatch message for
        // display.
        d.setExpectedCode(firstEnteredCode);
        d.setErrorMessage(getResources().getString(R.string.myspace_kids_mode_secret_code_are_different));
        d.setOnDismissListener(dialog -> {
            final String code = d.getCode();
            // Only a matching second entry stores the code and enables kids mode; a mismatch
            // leaves kids mode off and the code unchanged.
            if (code.equals(firstEnteredCode)) {
                final View focusedView = d.getCurrentFocus();
                if (focusedView != null) {
                    final InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Hides the keyboard through the dialog's focused view, because the
                        // activity itself does not own that focus.
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                ((ServiceProvider) getApplication()).getService(DownloadPolicy.class)
                        .setKidsModeCode(code);

                switchToKidsMode();
            }
        });
        d.show();
    }

    @Override
    public void onCloseRequested() {
        // A sub-screen asking to close is treated as a normal back navigation.
        navigateBack();
    }

    @Override
    public void onConnectedDevicesSelected() {
        replaceMainFragmentOrDialog(R.id.myspace_main_container, new com.welvelia.android.sfrplay.app.myspace.settings.connecteddevices.ConnectedDevicesFragment(),
                getString(R.string.myspace_settings_account_connected_devices_label));
    }

    @Override
    public void onMagicNumberSelected() {
        replaceMainFragmentOrDialog(R.id.myspace_main_container, new com.welvelia.android.sfrplay.app.myspace.settings.magicnumber.MagicNumberFragment(),
                getString(R.string.myspace_settings_account_magic_number_label));
    }

    @Override
    public void onRecommendationSelected() {
        replaceMainFragmentOrDialog(R.id.myspace_main_container, new com.welvelia.android.sfrplay.app.myspace.settings.recommendation.RecommendationFragment(),
                getString(R.string.mysapce_settings_recommendation_fragment_title));
    }

    /**
     * On a tablet the fragment goes into the given container with an empty title and the caller's
     * back-stack choice; on a phone it is shown full screen with the title, and addToBackStack is
     * not used.
     */
    private void replaceMainFragmentWithTitle(final int id,
                                              final Fragment fragment,
                                              final String title,
                                              final boolean addToBackStack) {
        if (com.dalrera.android.services.common.ui.ScreenUtils.isTablet(this)) {
            replaceFragment(id, fragment, "", addToBackStack);
        } else {
            showFragmentWithTitle(fragment, title);
        }
    }

    /**
     * Same tablet/phone split as replaceMainFragmentWithTitle, but tablet replacements always go
     * on the back stack.
     */
    private void replaceMainFragmentOrDialog(final int id, final Fragment fragment, final String title) {
        if (com.dalrera.android.services.common.ui.ScreenUtils.isTablet(this)) {
            replaceFragment(id, fragment, "", true);
        } else {
            showFragmentWithTitle(fragment, title);
        }
    }

    @Override
    public void onSettingSelected(com.welvelia.android.sfrplay.app.myspace.settings.SettingsModel.Setting setting) {
        // Only BUTTON settings lead anywhere; each is matched by identity against the PlaySettings
        // and SupportSettings constants, and a button matching none of them does nothing.
        switch (setting.type) {

            case BUTTON:
                final String title = getString(setting.titleRes);
                if (setting == PlaySettings.DOWNLOADS) {
                    replaceMainFragmentOrDialog(R.id.myspace_main_container, new com.welvelia.android.sfrplay.app.myspace.settings.downalodssettings.DownloadsSettingsFragment(), title);
                } else if (setting == PlaySettings.KIDS_MODE) {
                    replaceMainFragmentOrDialog(R.id.myspace_main_container, new com.welvelia.android.sfrplay.app.myspace.settings.kidsmode.KidsModeFragment(), title);
                } else if (setting == PlaySettings.GENERAL) {
                    replaceMainFragmentOrDialog(R.id.myspace_main_container, new com.welvelia.android.sfrplay.app.myspace.settings.general.GeneralSettingsFragment(), title);

                } else if (setting == SupportSettings.CONTACT) {

                    TextUtils.equals("prod", "dev");

                    replaceMainFragmentOrDialog(R.id.myspace_main_container,
                            com.dalrera.android.services.core.sfr.ui.settings.ContactFragment.newInstance(getString(R.string.play_brand_name),
                                    getString(R.string.play_mail_support), ""), title);

                } else if (setting == SupportSettings.TERMS_OF_SERVICE) {
                    com.dalrera.android.services.core.sfr.ui.settings.LegalFragment v2Fragment = new com.dalrera.android.services.core.sfr.ui.settings.LegalFragment();
                    // Both legal screens share LegalFragment and differ only in the value given to
                    // createArguments.
                    v2Fragment.setArguments(com.dalrera.android.services.core.sfr.ui.settings.LegalFragment.createArguments(2));
                    replaceMainFragmentOrDialog(R.id.myspace_main_container, v2Fragment, title);

                } else if (setting == SupportSettings.DATA_POLICY) {
                    com.dalrera.android.services.core.sfr.ui.settings.LegalFragment v2Fragment = new com.dalrera.android.services.core.sfr.ui.settings.LegalFragment();
                    v2Fragment.setArguments(com.dalrera.android.services.core.sfr.ui.settings.LegalFragment.createArguments(1));
                    replaceMainFragmentOrDialog(R.id.myspace_main_container, v2Fragment, title);

                } else if (setting == SupportSettings.OPEN_SOURCE_LICENSES) {
                    replaceMainFragmentOrDialog(R.id.myspace_main_container, AboutApplicationFragment.newInstance(PlayBottomNavDefaultActivity.this.getString(R.string.play_brand_name)), title);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onKidsModeCodeSelected() {
        // Unlike the other settings, this screen uses showFragment directly, with no tablet/phone
        // split and no title.
        showFragment(new com.welvelia.android.sfrplay.app.myspace.settings.kidsmode.KidsModeCodeFragment());
    }

    @Override
    public void onActivationChanged(boolean activated) {
        ((ServiceProvider) getApplication()).setActivated(activated);
        // The activation state is stored on the application first, so the refreshed navigation
        // reflects the new value.
        refreshNavigation();
    }

    @Override
    public void onDownloadsSelected(int downloadItemsCount) {

        // The count is always formatted into the title, including zero, unlike the count check in
        // onSectionSelected.
        final String downloadsTitle = getString(R.string.myspace_mydownloads_fragment_title, downloadItemsCount);

        replaceMainFragmentOrDialog(R.id.myspace_main_container, new DownloadsFragment(), downloadsTitle);
    }

    @Override
    public void onEntryPointSelected(EntryPoint entryPoint) {

        // For a VOD catalog entry while the on-demand tab is selected, a plain ExploreFragment is
        // shown without entry point or title; otherwise one is built for this entry point under
        // the VOD universe title. Every other type opens a ReplayFragment.
        if (entryPoint.getType() == EntryPoint.Type.VOD_CATALOG) {
            if (isOnDemandSelected()) {
                showFragment(new ExploreFragment());
            } else{
                final ExploreFragment fragment = ExploreFragment.newInstance(entryPoint);
                final String title = getString(R.string.play_vod_universe);
                showFragmentWithTitle(fragment, title);
            }
        } else{
            final com.welvelia.android.sfrplay.app.tv.replay.ui.ReplayFragment fragment = com.welvelia.android.sfrplay.app.tv.replay.ui.ReplayFragment.newInstance(entryPoint);
            final String title = getString(R.string.play_replay_universe);
            showFragmentWithTitle(fragment, title);

        }
    }

    @Override
    public @Nullable
    Map<String, String> getFeedbackData() {

        // Values are the strings true or false, except the login; the map is created on each call.
        Map<String, String> m = new HashMap<>();

        final DownloadPolicy downloadPolicyHelper = ((PlayApplication) getApplication()).getService(DownloadPolicy.class);
        final DownloadSettings downloadSettingsHelper = ((PlayApplication) getApplication()).getService(DownloadSettings.class);
        final com.dalrera.android.tv.v2.services.AccountService accountHelper = ((PlayApplication) getApplication()).getService(com.dalrera.android.tv.v2.services.AccountService.class);

        // Android visualisation
        m.put("tv.device.supported", Boolean.toString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT));
        m.put("tv.settings.reco", Boolean.toString(!downloadPolicyHelper.isRecommendationDisabled()));

        // True only when the network policy is ALL; any other policy reports false.
        m.put("tv.settings.download.3G4G", Boolean.toString(downloadSettingsHelper.getNetworkPolicy() == DownloadSettings.NetworkPolicy.ALL));
        m.put("tv.settings.download.autoHq", Boolean.toString(downloadSettingsHelper.isAutoHighQuality()));

        com.dalrera.android.tv.v2.services.AccountService.UserAccount userProfile = accountHelper.getUserAccount();
        String userId = "";
        // Falls back to an empty login when there is no account or its login is empty.
        if ((userProfile != null) && (!TextUtils.isEmpty(userProfile.getLogin()))){
            userId = userProfile.getLogin();
        }
        m.put("tv.account.login", userId);

        return m;
    }
}
