/*
 * Continue-watching fragment; newInstance stores in its arguments whether it shows as a grid.
 */
package com.welvelia.android.sfrplay.app.myspace.continuewatching;

import android.support.v4.app.Fragment;
import android.os.Bundle;

/**
 * Continue-watching list.
 */
public class ContinueWatchingFragment extends Fragment {

    private static final String ARG_GRID = "grid";

    public static ContinueWatchingFragment newInstance(boolean grid) {
        ContinueWatchingFragment fragment = new ContinueWatchingFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so it survives fragment re-creation.
        args.putBoolean(ARG_GRID, grid);
        fragment.setArguments(args);
        return fragment;
    }
}
