package com.welvelia.android.sfrplay.app.myspace.settings.kidsmode;

import android.support.v4.app.Fragment;

/**
 * Kids mode settings screen.
 */
public class KidsModeFragment extends Fragment {
}
