package com.welvelia.androidtv.sfrplay.app.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.support.v14.preference.SwitchPreference;
import android.support.v17.preference.LeanbackSettingsFragment;
import android.support.v17.preference.LeanbackPreferenceFragment;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;

import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.FragmentLoaderActivitySettings;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;
import app.playback.session.PlayerFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android TV general settings fragment
 */
public class SettingsGeneralFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    /**
     * Argument key under which newPreferenceFragment stores the XML resource id that
     * GeneralPreferenceFragment inflates.
     */
    private static final String preferenceResourceKey = "preferenceResource";

    /**
     * Argument key for the nested screen's key; a null value means the whole resource is inflated
     * from its top.
     */
    private static final String rootKey = "root";

    public static class GeneralPreferenceFragment extends LeanbackPreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Reads back what newPreferenceFragment put in the arguments, so both classes must use
            // the same two keys.
            String root = getArguments().getString(SettingsGeneralFragment.rootKey, null);
            int preferenceResourceId = getArguments().getInt(SettingsGeneralFragment.preferenceResourceKey);
            // A null root inflates the whole resource; otherwise only the sub-screen whose key was
            // stored is shown.
            if (root == null) {
                addPreferencesFromResource(preferenceResourceId);
                // A restored root fragment registers itself, since the initial screen callback is skipped.
                if (getParentFragment() instanceof SettingsGeneralFragment) {
                    ((SettingsGeneralFragment) getParentFragment()).preferenceScreen = this;
                }
            } else {
                setPreferencesFromResource(preferenceResourceId, root);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            if (preference.getKey() != null) {
                // Each branch compares against a string resource, so renaming a key in the
                // preference XML needs the matching string changed too.
                if (preference.getKey().equals(getString(R.string.pref_key_reinit_confirm))) {
                    // Reinitialize the application in the background, then restart the app
                    new AsyncTask<Void, Void, Void>() {

                        /**
                         * Override this method to perform a computation on a background thread. The
                         * specified parameters are the parameters passed to {@link #execute}
                         * by the caller of this task.
                         * <p>
                         * This method can call {@link #publishProgress} to publish updates
                         * on the UI thread.
                         *
                         * @param voids The parameters of the task.
                         * @return A result, defined by the subclass of this task.
                         * @see #onPreExecute()
                         * @see #onPostExecute
                         * @see #publishProgress
                         */
                        @Override
                        protected Void doInBackground(Void... voids) {
                            ((GridFragmentHost) getActivity().getApplication()).onSettingsChanged(false);
                            ((FragmentLoaderActivitySettings) getActivity()).restartApp();
                            // Reinitialization and the restart call both run off the UI thread, in
                            // that order, so the restart follows the reinit.
                            return null;
                        }
                    }.execute();
                } else if (preference.getKey().equals(getString(R.string.pref_key_reinit_cancel))) {

                    // Popping the back stack on a destroyed manager would throw, so the cancel
                    // click is ignored once the fragment manager is gone.
                    if (!getFragmentManager().isDestroyed()) {
                        getFragmentManager().popBackStackImmediate();
                    }
                } else if (preference.getKey().equals(getString(R.string.androidtv_settings_general_player_mode_pref_key_level3_switch))) {
                    PlayPreferences trendyPreferences = ((BaseApplication) getActivity().getApplication()).getService(PlayPreferences.class);

                    // The switch has already toggled when this click arrives, so isChecked gives
                    // the new value to store.
                    trendyPreferences.setLevel3Lock(((SwitchPreference)preference).isChecked());

                    // Releasing the shared player instance makes the next playback pick up the
                    // changed mode; a null instance means none exists yet.
                    PlayerFacade playerFacade = PlayerFacade.getInstance();
                    if (playerFacade != null) {
                        playerFacade.release();
                    }
                } else if (preference.getKey().equals(getString(R.string.androidtv_settings_general_player_mode_pref_key_playready_switch))) {
                    PlayPreferences trendyPreferences = ((BaseApplication) getActivity().getApplication()).getService(PlayPreferences.class);

                    // Same pattern as the level 3 switch: store the new state, then drop the
                    // current player so it is rebuilt with it.
                    trendyPreferences.setProfileLock(((SwitchPreference)preference).isChecked());

                    PlayerFacade playerFacade = PlayerFacade.getInstance();
                    if (playerFacade != null) {
                        playerFacade.release();
                    }
                }
            }

            // The superclass call still runs for every key, including unmatched and null ones.
            return super.onPreferenceTreeClick(preference);
        }


    }

    private static final Logger logger = LoggerFactory.getLogger(SettingsGeneralFragment.class);

    private PreferenceFragment preferenceScreen;

    public SettingsGeneralFragment() {

    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // Load the preferences from an XML resource
        preferenceScreen = newPreferenceFragment(R.xml.play_settings_general_fragment, null);
        // The root fragment is kept in a field because findPreference delegates to it.
        startPreferenceFragment(preferenceScreen);

    }

    @Override
    public Preference findPreference(CharSequence key) {
        // Lookups only search the root fragment, so keys on a nested screen that a later fragment
        // shows are not found here.
        return preferenceScreen.findPreference(key);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A nested screen restored from saved state has no root fragment until the back stack
        // returns to it; its switches then keep the values they last stored.
        if (preferenceScreen == null) {
            return;
        }
        // The switches are set from stored preferences on every resume, overriding whatever state
        // the preference XML holds.
        PlayPreferences trendyPreferences = ((BaseApplication) getActivity().getApplication()).getService(PlayPreferences.class);

        TwoStatePreference preferenceL3Switch = (SwitchPreference) findPreference(getString(R.string.androidtv_settings_general_player_mode_pref_key_level3_switch));
        TwoStatePreference preferencePRSwitch = (SwitchPreference) findPreference(getString(R.string.androidtv_settings_general_player_mode_pref_key_playready_switch));

        // Both keys must exist in the root screen, otherwise findPreference returns null and this
        // throws.
        preferenceL3Switch.setChecked(trendyPreferences.isLevel3Locked());
        preferencePRSwitch.setChecked(trendyPreferences.isProfileLocked());
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // Instantiate the new Fragment
        PreferenceFragment fragment = newPreferenceFragment(R.xml.play_settings_general_fragment, pref.getKey());

        // Opening a nested screen inflates the same resource with that screen's key as root.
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
        PreferenceFragment fragment = new GeneralPreferenceFragment();
        Bundle bundle = new Bundle();

        bundle.putInt(preferenceResourceKey, preferenceResource);
        bundle.putString(rootKey, args);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returning false leaves the preference click unhandled here.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {

        return false;
    }

}
