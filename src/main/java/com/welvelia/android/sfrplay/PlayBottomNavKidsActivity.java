/*
 * Runs the kids-mode bottom-navigation screen with a downloads tab, an explore tab and a quit
 * item. The listener records the last real tab in selectedNavItemId and shows the matching
 * fragment. The quit item opens a dialog that checks the stored kids code: a confirmed, matching
 * code clears the kids flag, reloads services, empties the back stack and returns to the default
 * activity. An unconfirmed dialog re-selects the previous tab after a post, with
 * ignoreNextSelection making the listener skip that one programmatic selection.
 */
package com.welvelia.android.sfrplay;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalrera.android.tv.v2.model.content.Content;
import com.welvelia.android.sfrplay.app.dialog.SecretCodeDialog;
import com.welvelia.android.sfrplay.app.explore.ExploreFragment;
import com.welvelia.android.sfrplay.app.myspace.downloads.DownloadDetailFragment;
import com.welvelia.android.sfrplay.app.myspace.downloads.DownloadsFragment;
import com.welvelia.android.sfrplay.app.myspace.downloads.DownloadsViewModel;
import com.welvelia.android.sfrplay.app.myspace.settings.SettingsFragment;
import com.welvelia.android.sfrplay.app.services.DownloadPolicy;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import org.slf4j.LoggerFactory;

public class PlayBottomNavKidsActivity extends PlayBottomNavActivity {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(PlayBottomNavKidsActivity.class);

    /**
     * Starts at the root tab and changes only on real tab choices, never on quit; it is the tab
     * restored after the quit dialog closes unconfirmed.
     */
    private int selectedNavItemId = R.id.play_navigation_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sélection par défaut de l'onglet racine
        if (bottomNavigationView != null) {
            bottomNavigationView.setSelectedItemId(R.id.play_navigation_root);
        }

        // Runs after the initial selection so the downloads item's visibility is set once the bar
        // has been set up.
        refreshDownloadsVisibility();
    }

    private void refreshDownloadsVisibility() {
        DownloadsViewModel downloadsViewModel =
                ViewModelProviders.of(this).get(DownloadsViewModel.class);
        // Hides the downloads item (GONE) when the view model reports no storage;
        // ViewModelProviders.of(this) returns the same view model for this activity on each call.
        findViewById(R.id.play_navigation_downloads).setVisibility(
                downloadsViewModel.isStorageAvailable() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFragmentShown(@NonNull Fragment fragment) {
        super.onFragmentShown(fragment);

        // The up arrow shows for any fragment other than the three tab roots; for example,
        // DownloadsFragment gives false.
        final boolean hideUpButton =
                !(fragment instanceof ExploreFragment)
                && !(fragment instanceof DownloadsFragment)
                && !(fragment instanceof SettingsFragment);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(hideUpButton);
        }
    }

    @Override
    public BottomNavigationView.OnNavigationItemSelectedListener getNavigationListener() {
        return navigationListener;
    }

    /**
     * Set just before a programmatic re-selection; the listener consumes it once and returns
     * without navigating.
     */
    private boolean ignoreNextSelection = false;

    /**
     * Listener pour le menu de navigation
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Clearing the flag first means only the single selection that follows is skipped.
            if (ignoreNextSelection) {
                ignoreNextSelection = false;
                return true;
            }

            // For the quit item tag and fragment stay null, so the null check below skips
            // navigation.
            String tag = null;
            String level = "lvl1";
            String title = "";
            Fragment hamburgerFragment = null;

            // Remplacement du fragment
            final int id = item.getItemId();
            if (id == R.id.play_navigation_downloads) {
                // Navigation téléchargements
                selectedNavItemId = item.getItemId();
                tag = "ft_do";
                hamburgerFragment = fragmentManager.findFragmentByTag(tag);
                if (hamburgerFragment == null) {
                    hamburgerFragment = new DownloadsFragment();
                }
            } else if (id == R.id.play_navigation_quit) {
                // The listener still returns true, so the quit item becomes selected while the
                // dialog is open; the dismiss handler restores the previous tab.
                showExitCodeDialog();
            } else {
                // Any other id, including the root item, leads to ExploreFragment with the
                // kids-mode title at level lvl0.
                selectedNavItemId = item.getItemId();
                tag = "ft_od";
                hamburgerFragment = fragmentManager.findFragmentByTag(tag);
                if (hamburgerFragment == null) {
                    hamburgerFragment = new ExploreFragment();
                }

                title = getString(R.string.myspace_settings_kids_mode_fragment_title);
                level = "lvl0";
            }

            // Ouverture du fragment si elle n'est pas déjà active
            if (hamburgerFragment != null) {
                Fragment fragmentDisplayed = fragmentManager.findFragmentById(R.id.play_main_container);
                if ((fragmentDisplayed == null) || (!fragmentDisplayed.getClass().equals(hamburgerFragment.getClass()))) {

                    // Add the fragment to the selected container
                    showNavigationFragment(hamburgerFragment, title, "", true, tag, level);
                }
            }
            return true;
        }
    };

    private void showExitCodeDialog() {
        final SecretCodeDialog d = new SecretCodeDialog(this, SecretCodeDialog.Mode.ENTER_CURRENT_CODE);
        final DownloadPolicy downloadPolicy = ((ServiceProvider) getApplication()).getService(DownloadPolicy.class);
        // The expected code is read once when the dialog is built and reused for the comparison on
        // dismiss.
        final String code = downloadPolicy.getKidsModeCode();
        d.setExpectedCode(code);
        d.setErrorMessage(getResources().getString(R.string.myspace_kids_mode_secret_code_error));
        d.setOnDismissListener(dialog -> {

            // A confirmed dialog with a non-matching code neither leaves kids mode nor restores
            // the previous tab.
            if(d.isConfirmed()) {
                final String secretCode = d.getCode();
                if (secretCode.equals(code)) {
                    final View focusedView = d.getCurrentFocus();
                    if (focusedView != null) {
                        final InputMethodManager imm =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    // disable kids mode
                    downloadPolicy.setKidsModeEnabled(false);

                    ((ServiceProvider) getApplication()).reload();

                    // clear the back stack
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    // redirect to default mode
                    final Intent intent = new Intent(this, PlayBottomNavDefaultActivity.class);
                    startActivity(intent);
                    finish();
                }
            }else{
                // Re-selection happens only when there is a bar and the selected tab differs from
                // the recorded one. Posting runs it after the current dismiss callback returns.
                if (selectedNavItemId >= 0 && bottomNavigationView != null && bottomNavigationView.getSelectedItemId() != selectedNavItemId) {

                    bottomNavigationView.post(() -> {
                        ignoreNextSelection = true;
                        bottomNavigationView.setSelectedItemId(selectedNavItemId);
                        refreshDownloadsVisibility();
                    });
                }
            }
        });
        d.show();

    }

    @Override
    public void onDownloadSelected(Content content, boolean withMobileNetwork) {
        String title = content.getTitle();
        // Always opens the detail full screen with the content title; there is no tablet container
        // here.
        showFragmentWithTitle(DownloadDetailFragment.newInstance(content.getId(), withMobileNetwork), title);
    }

    @MenuRes
    @Override
    protected int getNavigationMenuRes() {
        // Kids bottom bar menu, holding the downloads and quit items used by the listener.
        return R.menu.kids_mode_navigation;
    }
}
