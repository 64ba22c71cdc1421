/*
 * Inflates a fixed layout and has no other behaviour; whatever adds it to the player also shows
 * and removes it.
 */
package com.welvelia.androidtv.exoplayer.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvelia.android.sfrplay.R;

/**
 * A loading spinner placed over the player while the content is being prepared.
 */
public class SpinnerFragment extends Fragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.androidtv_spinner_fragment, container, false);
    }
}
