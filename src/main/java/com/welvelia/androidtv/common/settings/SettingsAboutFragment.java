/*
 * Leanback settings screen for the About section. The initial screen inflates the AppConfig About
 * resource whole, and each nested PreferenceScreen click inflates the same resource again, rooted
 * at that screen's key. The root AboutPreferenceFragment stores itself in the parent's preferences
 * field. On each resume that field is used to put the app version into the app-name summary.
 * Clicks on the legal or licenses entries open SettingsAboutWebviewActivity with the matching
 * AppConfig URL on a white background.
 */
package com.welvelia.androidtv.common.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.welvelia.androidtv.common.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.config.AppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAboutFragment extends android.support.v17.preference.LeanbackSettingsFragment {

    private final static Logger LOG = LoggerFactory.getLogger(SettingsAboutFragment.class);

    private final static String ARG_PREFERENCE_RESOURCE = "preferenceResource";
    private final static String ARG_ROOT = "root";

    /**
     * Root preference fragment, assigned when the initial screen is built and again by
     * AboutPreferenceFragment once it inflates the full resource; onResume reads it.
     */
    private PreferenceFragment preferences;

    @Override
    public void onPreferenceStartInitialScreen() {
        // The application must implement GridFragmentHost, otherwise this cast throws
        // ClassCastException.
        preferences = this.createPreferenceFragment(((GridFragmentHost)getActivity().getApplication()).getProvider(AppConfig.class).getAboutResource(), null);
        startPreferenceFragment(preferences);
    }

    protected String getVersionName() {
        // Starts empty, so a failed package lookup returns an empty string rather than throwing.
        String version = "";
        try {
            version += getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the initial screen was built before resume and that the root resource defines
        // the app-name key; the second format argument is always an empty string.
        preferences.findPreference(getString(R.string.pref_key_appname)).setSummary(getString(R.string.androidtv_settings_about_appname_summary, getVersionName(), ""));
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment preferenceFragment, PreferenceScreen preferenceScreen) {
        // Inflates the same About resource again, limited to the clicked screen's key; returning
        // true marks the screen change as handled.
        startPreferenceFragment(createPreferenceFragment(((GridFragmentHost)getActivity().getApplication()).getProvider(AppConfig.class).getAboutResource(), preferenceScreen.getKey()));
        return true;
    }

    /**
     * Packs the resource id and optional root key that AboutPreferenceFragment reads back in
     * onCreatePreferences; a null root means the whole resource.
     */
    private PreferenceFragment createPreferenceFragment(int preferenceResource, String root) {
        PreferenceFragment f = new AboutPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PREFERENCE_RESOURCE, preferenceResource);
        args.putString(ARG_ROOT, root);
        f.setArguments(args);
        return f;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Returning false leaves fragment-type preferences unhandled by this screen.
        return false;
    }

    public static class AboutPreferenceFragment extends android.support.v17.preference.LeanbackPreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            String root = getArguments().getString(ARG_ROOT, null);
            int prefResId = getArguments().getInt(ARG_PREFERENCE_RESOURCE);
            // A null root means the top level, so it inflates everything and registers with the
            // parent; a non-null root shows only that key's subtree.
            if (root == null) {
                addPreferencesFromResource(prefResId);
                if (getParentFragment() instanceof SettingsAboutFragment) {
                    ((SettingsAboutFragment) getParentFragment()).preferences = this;
                }
            } else {
                setPreferencesFromResource(prefResId, root);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            AppConfig config = ((GridFragmentHost)getActivity().getApplication()).getProvider(AppConfig.class);
            // Keys that are null, or that match neither entry, fall through to the default
            // handling.
            if (preference.getKey() != null) {
                if (preference.getKey().equals(getString(R.string.pref_key_legal))) {
                    Intent i = new Intent(getActivity(), SettingsAboutWebviewActivity.class);
                    i.putExtra(SettingsAboutWebviewActivity.EXTRA_URL, config.getLegalUrl());
                    // Passes a color resource id, not a resolved color; the web view activity
                    // resolves it.
                    i.putExtra(SettingsAboutWebviewActivity.EXTRA_BACKGROUND, R.color.android_tv_color_white);
                    startActivity(i);
                    return true;
                } else if (preference.getKey().equals(getString(R.string.pref_key_licenses))) {
                    Intent i = new Intent(getActivity(), SettingsAboutWebviewActivity.class);
                    i.putExtra(SettingsAboutWebviewActivity.EXTRA_URL, config.getLicensesUrl());
                    i.putExtra(SettingsAboutWebviewActivity.EXTRA_BACKGROUND, R.color.android_tv_color_white);
                    startActivity(i);
                    return true;
                }
            }
            return super.onPreferenceTreeClick(preference);
        }
    }
}
