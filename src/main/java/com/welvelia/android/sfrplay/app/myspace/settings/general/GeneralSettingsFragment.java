package com.welvelia.android.sfrplay.app.myspace.settings.general;

import android.support.v4.app.Fragment;

/**
 * General settings screen.
 */
public class GeneralSettingsFragment extends Fragment {
}
