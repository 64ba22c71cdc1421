package com.welvelia.android.sfrplay.app.myspace.settings;

import android.support.v4.app.Fragment;

/**
 * Account and settings screen of My Space.
 */
public class SettingsFragment extends Fragment {
}
