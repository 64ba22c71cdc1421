/*
 * Catalogue fragment; newInstance puts the entry point into its arguments so that it survives
 * re-creation.
 */
package com.welvelia.android.sfrplay.app.explore;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import com.dalrera.android.tv.v2.model.EntryPoint;

/**
 * Explore (VOD catalogue) screen.
 */
public class ExploreFragment extends Fragment {

    private static final String ARG_ENTRY_POINT = "entry_point";

    public static ExploreFragment newInstance(EntryPoint entryPoint) {
        ExploreFragment fragment = new ExploreFragment();
        Bundle args = new Bundle();
        // putSerializable only accepts a Serializable, so EntryPoint must implement it.
        args.putSerializable(ARG_ENTRY_POINT, entryPoint);
        fragment.setArguments(args);
        return fragment;
    }
}
