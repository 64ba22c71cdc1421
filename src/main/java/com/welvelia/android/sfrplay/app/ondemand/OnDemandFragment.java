package com.welvelia.android.sfrplay.app.ondemand;

import android.support.v4.app.Fragment;

/**
 * On-demand tab of the phone version.
 */
public class OnDemandFragment extends Fragment {
}
