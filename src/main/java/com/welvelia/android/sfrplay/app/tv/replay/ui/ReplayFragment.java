/*
 * Replay catalogue fragment whose newInstance puts the EntryPoint into the argument bundle as a
 * Serializable under entry_point, so it is kept when the fragment is re-created.
 */
package com.welvelia.android.sfrplay.app.tv.replay.ui;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import com.dalrera.android.tv.v2.model.EntryPoint;

/**
 * Replay catalogue screen.
 */
public class ReplayFragment extends Fragment {

    private static final String ARG_ENTRY_POINT = "entry_point";

    public static ReplayFragment newInstance(EntryPoint entryPoint) {
        ReplayFragment fragment = new ReplayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ENTRY_POINT, entryPoint);
        fragment.setArguments(args);
        return fragment;
    }
}
