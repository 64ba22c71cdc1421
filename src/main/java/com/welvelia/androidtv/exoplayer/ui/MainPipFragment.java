/*
 * Inflates the home_rows_pip_overlay layout and hands its player view and overlay container to
 * callers; the lifecycle overrides only defer to the superclass.
 */
package com.welvelia.androidtv.exoplayer.ui;

import com.welvelia.android.sfrplay.R;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainPipFragment extends Fragment {


    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(MainPipFragment.class);

    public static final String TAG = "MainPipFragment";


    /**
     * Both views are bound in onCreateView and stay null before it runs, so the setter and getter
     * below depend on the view having been created.
     */
    ViewGroup overlayLayout;
    SimpleMediaPlayerView playerView;

    /**
     * GONE rather than INVISIBLE, so a hidden overlay takes no layout space; calling this before
     * onCreateView dereferences a null overlayLayout.
     */
    public void setOverlayVisible(boolean visible) {
        overlayLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public SimpleMediaPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.home_rows_pip_overlay, container, false);
        overlayLayout = view.findViewById(R.id.pip_overlay_layout);
        playerView = (SimpleMediaPlayerView) view.findViewById(R.id.pip_overlay_surface);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
