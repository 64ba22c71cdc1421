/*
 * Fragment that only supplies the shared video_surface_fragment layout from the common module's
 * resources; it keeps no state and adds nothing to the Fragment lifecycle.
 */
package com.welvelia.androidtv.exoplayer.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Video surface fragment
 */
public class VideoSurfaceFragment extends Fragment {

    //==================================================================================================================
    // PUBLIC CONSTANTS

    /**
     * Tag
     */
    public static final String TAG = "VideoSurfaceFragment";

    //==================================================================================================================
    // PRIVATE CONSTANTS

    /**
     * Log
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(VideoSurfaceFragment.class);

    //==================================================================================================================
    // INIT

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override @Nullable public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from com.welvelia.androidtv.common.R, not this app's R, and is not
        // attached, leaving that to the fragment manager.
        View view = inflater.inflate(com.welvelia.androidtv.common.R.layout.video_surface_fragment, container, false);
        return view;
    }

    @Override public void onStop() {
        super.onStop();

    }
}
