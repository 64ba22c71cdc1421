package com.welvelia.android.sfrplay.app.myspace.settings.downalodssettings;

import android.support.v4.app.Fragment;

/**
 * Download settings screen.
 */
public class DownloadsSettingsFragment extends Fragment {
}
