/*
 * Stand-in for android.support.v17.preference.LeanbackSettingsFragment (preference-leanback-v17 is
 * not served): only the members the program calls. Shows the preference fragments in a child
 * container; each later screen goes on the child back stack, popped by the back key.
 */
package android.support.v17.preference;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {

    private static final String PREFERENCE_FRAGMENT_TAG =
            "android.support.v17.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";

    /**
     * Container of the preference fragments, inside the root view (whose id the layout's
     * {@code <fragment android:id>} replaces); a framework id, so it stays the same on recreation.
     */
    private static final int CONTAINER_ID = android.R.id.widget_frame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code around a single container, unlike the library, which inflates a layout
        // that also holds a separate container for dialog-style fragments.
        FrameLayout root = new RootView(inflater.getContext());
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(CONTAINER_ID);
        root.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    /**
     * Called once, when the settings are first shown: the subclass starts its root preference
     * fragment with startPreferenceFragment.
     */
    public abstract void onPreferenceStartInitialScreen();

    /**
     * Shows the fragment; every fragment after the first can be left with the back key.
     */
    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(PREFERENCE_FRAGMENT_TAG) != null) {
            transaction.addToBackStack(null).replace(CONTAINER_ID, fragment, PREFERENCE_FRAGMENT_TAG);
        } else {
            transaction.add(CONTAINER_ID, fragment, PREFERENCE_FRAGMENT_TAG);
        }
        transaction.commit();
    }

    private class RootView extends FrameLayout {

        RootView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isAdded()
                    && getChildFragmentManager().getBackStackEntryCount() > 0) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    getChildFragmentManager().popBackStack();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
