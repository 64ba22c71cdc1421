/*
 * Stand-in for android.support.v17.preference.LeanbackPreferenceFragment (preference-leanback-v17
 * is not served): the served android.support.v14.preference.PreferenceFragment, whose screen and
 * fragment requests go to the hosting LeanbackSettingsFragment, listed in a leanback
 * VerticalGridView (which moves the focus to its enabled rows with the remote's keys).
 */
package android.support.v17.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // A bare grid with default settings, unlike the library, which inflates a styled
        // preference list layout here.
        VerticalGridView list = new VerticalGridView(getActivity());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return list;
    }
}
