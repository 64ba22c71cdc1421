/*
 * Changes a LinearSnapHelper so that a settling row stops with the target program's start at the
 * row's left padding, instead of centring it. calculateScrollDistance also lets a caller align any
 * percentage of a program's width.
 */
package com.welvelia.androidtv.common.guide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps the programs of a guide row on their start, at the left edge of the row.
 */
class ProgramSnapHelper extends LinearSnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Percent 0 aligns the program's start.
        return calculateScrollDistance(layoutManager, targetView, 0);
    }

    /**
     * Horizontal distance that brings the point at the given percent of the program's width to
     * the left edge of the row: 0 aligns the start of the program, 50 its middle.
     */
    @Nullable
    int[] calculateScrollDistance(@Nullable RecyclerView.LayoutManager layoutManager, @NonNull View view, int percent) {
        if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
            return null;
        }
        // The product is taken before the division, so the integer rounding happens once. For
        // example, left 300, width 199 and percent 50 give 300 + 9950/100 = 399; with a left
        // padding of 40, the row scrolls 359 px.
        final int start = layoutManager.getDecoratedLeft(view) + view.getWidth() * percent / 100;
        return new int[]{start - layoutManager.getPaddingLeft(), 0};
    }
}
