package com.welvelia.android.sfrplay.app.myspace;

import android.support.v4.app.Fragment;

/**
 * My Space tab of the phone version.
 */
public class MySpaceFragment extends Fragment {
}
