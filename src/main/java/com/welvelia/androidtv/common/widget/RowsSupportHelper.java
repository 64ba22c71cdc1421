/*
 * Passes each browse fragment call on to the wrapped rows fragment. After every alignment change
 * it applies a fixed gravity to the fragment's vertical grid. Row scaling is set once, in the
 * constructor, from the given flag.
 */
package com.welvelia.androidtv.common.widget;

import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.VerticalGridView;

/**
 * Main fragment adapter of a {@link RowsSupportFragment} shown in a browse fragment, with a
 * gravity for its rows and row scaling on or off.
 */
public class RowsSupportHelper extends BrowseSupportFragment.MainFragmentAdapter<RowsSupportFragment> {

    /**
     * Gravity flags for the rows grid; applied on each setAlignment call and never changed.
     */
    private final int gravity;

    public RowsSupportHelper(RowsSupportFragment fragment, int gravity, boolean scalingEnabled) {
        super(fragment);
        this.gravity = gravity;
        setScalingEnabled(scalingEnabled);
    }

    @Override
    public boolean isScrolling() {
        return getFragment().isScrolling();
    }

    @Override
    public void setExpand(boolean expand) {
        getFragment().setExpand(expand);
    }

    @Override
    public void setEntranceTransitionState(boolean state) {
        getFragment().setEntranceTransitionState(state);
    }

    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
        getFragment().setAlignment(windowAlignOffsetFromTop);
        // The gravity is set after the fragment's own alignment, so it is the last setting made on
        // the grid. The grid is null before the rows fragment has a view, and then nothing is set.
        final VerticalGridView gridView = getFragment().getVerticalGridView();
        if (gridView != null) {
            gridView.setGravity(gravity);
        }
    }

    @Override
    public boolean onTransitionPrepare() {
        return getFragment().onTransitionPrepare();
    }

    @Override
    public void onTransitionStart() {
        getFragment().onTransitionStart();
    }

    @Override
    public void onTransitionEnd() {
        getFragment().onTransitionEnd();
    }
}
