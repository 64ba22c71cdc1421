/*
 * Fragment that only supplies the player_view_fragment layout as its view; it keeps no state, and
 * its lifecycle methods just call the base Fragment.
 */
package com.welvelia.androidtv.exoplayer.ui;

import com.welvelia.android.sfrplay.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Video player fragment
 */
public class PlayerViewFragment extends Fragment {

    //==================================================================================================================
    // PUBLIC CONSTANTS

    /**
     * Tag
     */
    public static final String TAG = "PlayerViewFragment";

    //==================================================================================================================
    // PRIVATE CONSTANTS

    /**
     * Log
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerViewFragment.class);

    //==================================================================================================================
    // INIT

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override @Nullable public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager; the container still provides layout parameters.
        View view = inflater.inflate(R.layout.player_view_fragment, container, false);
        return view;
    }

    @Override public void onStop() {
        super.onStop();

    }
}
