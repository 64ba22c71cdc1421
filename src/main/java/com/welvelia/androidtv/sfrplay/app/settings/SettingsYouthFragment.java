/*
 * Shows the youth (kids) mode settings on Android TV as leanback preference screens, all built
 * from one XML resource. The outer fragment creates a YouthPreferenceFragment for the root screen
 * and for each nested screen, passing the resource id and an optional root key in its arguments.
 * The root child is kept in preferenceScreen, and findPreference resolves keys only through it.
 * onResume syncs the youth switch with stored preferences and login state. A click on the switch
 * stores the new mode, refreshes the home screen and restarts the app into the matching main
 * activity.
 */
package com.welvelia.androidtv.sfrplay.app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v14.preference.PreferenceFragment;
import android.support.v14.preference.SwitchPreference;
import android.support.v17.preference.LeanbackSettingsFragment;
import android.support.v17.preference.LeanbackPreferenceFragment;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.dalrera.android.tv.v2.model.report.ContentReport;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.sfrplay.PlayDefaultMainAndroidTv;
import com.welvelia.androidtv.sfrplay.PlayKidsMainAndroidTv;
import com.welvelia.androidtv.sfrplay.app.offers.SelfcareIntents;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;
import app.tv.connection.TvSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Android TV youth mode settings fragment
 */
public class SettingsYouthFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    /**
     * Lint-only constraint that limits annotated ints to levelOne, levelTwo or levelThree; with
     * SOURCE retention it does not exist at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({levelOne,
            levelTwo,
            levelThree
    })
    private @interface KidsModeAnnotation {
    }

    private static final int levelOne = 1;
    private static final int levelTwo = 2;
    private static final int levelThree = 3;
    /**
     * Argument keys written by newPreferenceFragment and read back in onCreatePreferences; both
     * sides must use the same strings.
     */
    private static final String preferenceResourceKey = "preferenceResource";
    private static final String rootKey = "root";

    private static final Logger logger = LoggerFactory.getLogger(SettingsYouthFragment.class);

    /**
     * Root child fragment, set by onPreferenceStartInitialScreen or by a restored root registering
     * itself; opening a nested screen does not replace it.
     */
    private PreferenceFragment preferenceScreen;

    public SettingsYouthFragment() {

    }

    public static class YouthPreferenceFragment extends LeanbackPreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            // A null root means the root screen, which loads the whole XML; otherwise the screen
            // is rooted at that nested key, e.g. opening nested screen "x" stores root "x" and
            // shows only that subtree.
            String root = getArguments().getString(SettingsYouthFragment.rootKey, null);
            int preferenceResourceId = getArguments().getInt(SettingsYouthFragment.preferenceResourceKey);
            if (root == null) {
                addPreferencesFromResource(preferenceResourceId);
                // A restored root fragment registers itself, since the initial screen callback is skipped.
                if (getParentFragment() instanceof SettingsYouthFragment) {
                    ((SettingsYouthFragment) getParentFragment()).preferenceScreen = this;
                }
            } else {
                setPreferencesFromResource(preferenceResourceId, root);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            final String youthModePrefKey = getString(R.string.pref_key_youth_mode);
            final String youthModeDisconnectedPrefKey = getString(R.string.pref_key_youth_disconnected);

            if (preference.getKey().equals(youthModePrefKey)) {
                // The switch has already toggled itself before this callback, so isChecked is the
                // new value the user chose.
                boolean isChecked = ((SwitchPreference) preference).isChecked();

                TvSession app = ((GridFragmentHost) getActivity().getApplication());
                PlayPreferences preferences = app.getService(PlayPreferences.class);

                // save preference
                preferences.setAutoplay(isChecked);

                ((BaseApplication)app).refreshHome();

                // launch main activity
                launchMainActivity(isChecked);
            } else if (preference.getKey().equals(youthModeDisconnectedPrefKey)) {
                // Not logged in, so this entry starts the login or account creation flow from the
                // current activity.
                SelfcareIntents.startSelfcareLoginOrCreate(getActivity());
            }

            // Every click still reaches the default handling, which also starts nested screens.
            return super.onPreferenceTreeClick(preference);
        }

        private void launchMainActivity(@KidsModeAnnotation boolean targetMode) {

            Intent intent;

            // false picks the default home activity and true the kids one.
            if (!targetMode) {
                intent = new Intent(getActivity(), PlayDefaultMainAndroidTv.class);
            } else {
                intent = new Intent(getActivity(), PlayKidsMainAndroidTv.class);
            }
            // CLEAR_TASK with NEW_TASK empties the current task, so together with finish() the new
            // home is the only activity and Back cannot return to settings.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ((GridFragmentHost) getActivity().getApplication()).getService(EventLogger.class).report(ContentReport.builder().setContentType(SettingsYouthFragment.settingsKidsKey).setContentId(String.valueOf(targetMode)).build());
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // Load the preferences from an XML resource
        preferenceScreen = newPreferenceFragment(R.xml.play_settings_youth_fragment, null);
        startPreferenceFragment(preferenceScreen);
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // Keys on nested screens are not found here, since only the root fragment is searched.
        return preferenceScreen.findPreference(key);
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseApplication app = (BaseApplication)getActivity().getApplication();
        ProfileProvider profileProvider = app.getService(ProfileProvider.class);
        PlayPreferences playPreferences = app.getService(PlayPreferences.class);

        // Runs on every resume, so the switch reflects changes made elsewhere, e.g. after
        // returning from the login flow.
        SwitchPreference youthHomeScreenPreference = (SwitchPreference) findPreference(getString(R.string.pref_key_youth_mode));
        // The switch shows isKidsProfile, the kids-mode key that a click stores through setAutoplay.
        youthHomeScreenPreference.setChecked(playPreferences.isKidsProfile());

        // The title names the action the switch would perform: a checked switch offers to disable
        // youth mode.
        if (youthHomeScreenPreference.isChecked()) {
            youthHomeScreenPreference.setTitle(R.string.settings_youth_disable_title);
        } else {
            youthHomeScreenPreference.setTitle(R.string.settings_youth_enable_title);
        }

        // Without a current profile, or when it is logged out, the login entry is shown and the
        // switch is disabled; once logged in the entry is hidden and the switch enabled.
        if (profileProvider.getCurrentProfile() == null || !profileProvider.getCurrentProfile().isLoggedIn()) {
            findPreference(getString(R.string.pref_key_youth_disconnected)).setVisible(true);
            youthHomeScreenPreference.setEnabled(false);
        } else {
            findPreference(getString(R.string.pref_key_youth_disconnected)).setVisible(false);
            youthHomeScreenPreference.setEnabled(true);
        }
    }

    /**
     * Each nested screen gets its own fragment over the same XML, rooted at the clicked screen's
     * key; returning true marks the event as handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // Instantiate the new Fragment
        PreferenceFragment fragment = newPreferenceFragment(R.xml.play_settings_youth_fragment, pref.getKey());

        startPreferenceFragment(fragment);

        return true;
    }

    /**
     * Create a new preference fragment based on the given resources
     *
     * @param preferenceResource XML resource holding the preferences
     * @param args key of the root preference screen, or null
     * @return the new preference fragment
     */
    private PreferenceFragment newPreferenceFragment(int preferenceResource, String args) {
        // A null args value yields the root screen fragment.
        PreferenceFragment fragment = new YouthPreferenceFragment();
        Bundle bundle = new Bundle();

        bundle.putInt(preferenceResourceKey, preferenceResource);
        bundle.putString(rootKey, args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {

        // Fragment-type preferences are not handled here.
        return false;
    }


    /**
     * Content type used when reporting youth mode changes.
     */
    public static final String settingsKidsKey = "settings_kids";
}
