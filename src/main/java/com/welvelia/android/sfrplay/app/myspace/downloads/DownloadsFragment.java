/*
 * Fragment listing downloads; setTitles stores two title string resources, a counted one and a
 * plain one.
 */
package com.welvelia.android.sfrplay.app.myspace.downloads;

import android.support.v4.app.Fragment;

/**
 * List of the downloaded contents.
 */
public class DownloadsFragment extends Fragment {

    private int titleWithCountRes;
    private int titleRes;

    public void setTitles(int titleWithCountRes, int titleRes) {
        this.titleWithCountRes = titleWithCountRes;
        this.titleRes = titleRes;
    }
}
