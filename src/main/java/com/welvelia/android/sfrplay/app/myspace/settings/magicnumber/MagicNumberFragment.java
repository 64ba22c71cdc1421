package com.welvelia.android.sfrplay.app.myspace.settings.magicnumber;

import android.support.v4.app.Fragment;

/**
 * Magic number screen.
 */
public class MagicNumberFragment extends Fragment {
}
