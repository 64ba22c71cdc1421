/*
 * Leanback account settings screen. The root screen is inflated from the account XML, and on
 * resume its login entry shows the logged-in profile's display name and login. Sub-screens, such
 * as the logout confirmation, open only while a profile is logged in, and they carry a
 * confirmation message built from the display name. Confirming logout shows a spinner and runs the
 * provider logout on a background executor. It then hides the spinner and finishes the activity on
 * the UI thread. onCreate must run first, because every later callback depends on the application
 * and provider fields it sets.
 */
package com.welvelia.androidtv.common.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.FragmentLoaderActivitySettings;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.util.SpinnerDialogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAccountFragment extends android.support.v17.preference.LeanbackSettingsFragment {

    private final static Logger LOG = LoggerFactory.getLogger(SettingsAccountFragment.class);

    public final static String TAG = "SettingsAccountFragment";

    private final static String ARG_PREFERENCE_RESOURCE = "preferenceResource";
    private final static String ARG_ROOT = "root";
    private final static String ARG_LOGOUT = "logout";

    /**
     * Root preference fragment, set when the initial screen is built and by
     * LogoutPreferenceFragment when it inflates the full resource.
     */
    private PreferenceFragment preferences;
    private ProfileProvider accountProvider;
    private GridFragmentHost application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must implement GridFragmentHost; both it and the profile provider are
        // cached here for later callbacks and the logout task.
        application = (GridFragmentHost) getActivity().getApplication();
        accountProvider = application.getProvider(ProfileProvider.class);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The profile is checked for null and for login before use; when logged out, the login
        // entry keeps its resource title. A sub-screen restored from saved state has no root
        // fragment until the back stack returns to it.
        if (preferences != null && accountProvider.getCurrentProfile() != null && accountProvider.getCurrentProfile().isLoggedIn()) {
            Preference pref = preferences.findPreference(getString(R.string.pref_key_login));
            pref.setTitle(accountProvider.getCurrentProfile().getDisplayName());
            pref.setSummary(accountProvider.getCurrentProfile().getLogin());
        }
    }

    private void logout() {

        // The spinner is shown on the UI thread before the blocking logout call is handed to the
        // background executor.
        SpinnerDialogHelper.showSpinnerDefault(this);
        application.getPresenterSelector().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Assumes a current profile still exists; the confirmation screen is opened only
                // while one is logged in.
                accountProvider.logout(accountProvider.getCurrentProfile().getLogin());

                // The fragment may be detached while logout runs, so getActivity would be null; in
                // that case the spinner is not hidden here.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the posted runnable runs later, and the
                            // fragment may detach in between.
                            if (isAdded()) {
                                SpinnerDialogHelper.hideSpinner(SettingsAccountFragment.this);
                                getActivity().finish();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // The root screen gets no root key and no logout message, so its confirmation summary is
        // left as in the resource.
        preferences = this.createPreferenceFragment(R.xml.androidtv_settings_account_fragment, null, null);
        startPreferenceFragment(preferences);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment, PreferenceScreen preferenceScreen) {
        // When logged out, returning false leaves the nested screen unopened.
        if (accountProvider.getCurrentProfile() != null && accountProvider.getCurrentProfile().isLoggedIn()) {
            startPreferenceFragment(this.createPreferenceFragment(R.xml.androidtv_settings_account_fragment, preferenceScreen.getKey(), getString(R.string.androidtv_settings_account_logout_message_confirmation, accountProvider.getCurrentProfile().getDisplayName())));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bundles the resource id, optional root key and optional confirmation text that
     * LogoutPreferenceFragment reads back.
     */
    private PreferenceFragment createPreferenceFragment(int preferenceResource, String root, String logoutMessage) {

        PreferenceFragment f = new LogoutPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PREFERENCE_RESOURCE, preferenceResource);
        args.putString(ARG_ROOT, root);
        args.putString(ARG_LOGOUT, logoutMessage);
        f.setArguments(args);
        return f;

    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        return false;
    }

    /**
     * Inflates the account preferences and routes clicks on the connected-devices, logout-cancel
     * and logout-ok entries.
     */
    public static class LogoutPreferenceFragment extends android.support.v17.preference.LeanbackPreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            String root = getArguments().getString(ARG_ROOT, null);
            int prefResId = getArguments().getInt(ARG_PREFERENCE_RESOURCE);
            if (root == null) {
                addPreferencesFromResource(prefResId);
                if (getParentFragment() instanceof SettingsAccountFragment) {
                    ((SettingsAccountFragment) getParentFragment()).preferences = this;
                }
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            // The message is null for the root screen; the confirmation entry may also be missing
            // from the inflated subtree, and both cases are skipped.
            String logoutMsg = getArguments().getString(ARG_LOGOUT);
            Preference custom = findPreference(getString(R.string.pref_key_logout_confirmation_message));
            if (!TextUtils.isEmpty(logoutMsg) && custom != null) {
                custom.setSummary(logoutMsg);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {

            if (preference.getKey() != null) {
                // Opens the connected-devices layout in FragmentLoaderActivitySettings but does
                // not return, so the default click handling still runs.
                if (preference.getKey().equals(getString(R.string.pref_key_connected_devices))) {
                    Intent intent = new Intent(getActivity(), FragmentLoaderActivitySettings.class);
                    intent.putExtra(FragmentLoaderActivitySettings.FRAGMENT_RES_KEY, R.layout.androidtv_settings_connected_devices_activity);
                    startActivity(intent);
                } else if (preference.getKey().equals(getString(R.string.pref_key_logout_cancel))) {
                    // Popping the back stack leaves the confirmation screen; the call is skipped
                    // once the manager is destroyed.
                    if (!getFragmentManager().isDestroyed()) {
                        getFragmentManager().popBackStackImmediate();
                    }
                } else if (preference.getKey().equals(getString(R.string.pref_key_logout_ok))) {
                    // Finds the account fragment by its container id in the activity's fragment
                    // manager; if it is not there, the click falls through to the default
                    // handling.
                    Fragment f = getActivity().getFragmentManager().findFragmentById(R.id.accountSettingsFragment);
                    if (f instanceof SettingsAccountFragment) {
                        ((SettingsAccountFragment) f).logout();
                        return true;
                    }
                }
            }

            return super.onPreferenceTreeClick(preference);
        }
    }
}
