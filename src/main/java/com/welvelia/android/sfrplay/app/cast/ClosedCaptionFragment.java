/*
 * Fragment for picking audio and subtitle tracks during a cast; newInstance builds it with no
 * arguments.
 */
package com.welvelia.android.sfrplay.app.cast;

import android.support.v4.app.Fragment;

/**
 * Audio and subtitle track choice of the cast session.
 */
public class ClosedCaptionFragment extends Fragment {

    public static ClosedCaptionFragment newInstance() {
        return new ClosedCaptionFragment();
    }
}
