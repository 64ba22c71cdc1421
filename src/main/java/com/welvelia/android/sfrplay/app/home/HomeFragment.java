package com.welvelia.android.sfrplay.app.home;

import android.support.v4.app.Fragment;

/**
 * Home tab of the phone version.
 */
public class HomeFragment extends Fragment {
}
