package com.welvelia.android.sfrplay.app.guide;

import android.support.v4.app.Fragment;

/**
 * Programme guide tab of the phone version.
 */
public class GuideFragment extends Fragment {
}
