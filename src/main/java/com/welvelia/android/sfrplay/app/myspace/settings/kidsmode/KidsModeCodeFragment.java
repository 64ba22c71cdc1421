package com.welvelia.android.sfrplay.app.myspace.settings.kidsmode;

import android.support.v4.app.Fragment;

/**
 * Kids mode secret code screen.
 */
public class KidsModeCodeFragment extends Fragment {
}
