/*
 * Stand-in for android.support.v17.preference.LeanbackPreferenceFragment (preference-leanback-v17
 * is not served): the served android.support.v14.preference.PreferenceFragment, whose screen and
 * fragment requests go to the hosting LeanbackSettingsFragment.
 */
package android.support.v17.preference;

import android.app.Fragment;
import android.support.v14.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
