/*
 * Fragment of the selection list; setTitles stores two title string resources, a counted one and a
 * plain one.
 */
package com.welvelia.android.sfrplay.app.myspace.myselection;

import android.support.v4.app.Fragment;

/**
 * The user selection list.
 */
public class MySelectionFragment extends Fragment {

    private int titleWithCountRes;
    private int titleRes;

    public void setTitles(int titleWithCountRes, int titleRes) {
        this.titleWithCountRes = titleWithCountRes;
        this.titleRes = titleRes;
    }
}
