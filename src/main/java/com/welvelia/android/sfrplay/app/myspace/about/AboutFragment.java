package com.welvelia.android.sfrplay.app.myspace.about;

import android.support.v4.app.Fragment;

/**
 * About screen of My Space.
 */
public class AboutFragment extends Fragment {
}
