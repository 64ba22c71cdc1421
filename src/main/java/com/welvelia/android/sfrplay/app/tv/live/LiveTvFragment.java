package com.welvelia.android.sfrplay.app.tv.live;

import android.support.v4.app.Fragment;

/**
 * Live TV tab of the phone version.
 */
public class LiveTvFragment extends Fragment {
}
