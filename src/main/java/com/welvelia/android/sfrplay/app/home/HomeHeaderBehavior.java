/*
 * Animates the home header while the list below it scrolls. It accepts every nested scroll. On
 * each pre-scroll it reads the list's vertical position and divides it by the header height. That
 * ratio scales the header titles and sets the overlay's opacity. It never writes to consumed, so
 * the list's scrolling itself is left alone.
 */
package com.welvelia.android.sfrplay.app.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvelia.android.sfrplay.app.widget.HomeItemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Behavior of the home header.
 */

public class HomeHeaderBehavior extends CoordinatorLayout.Behavior<View> {

    private static final Logger logger = LoggerFactory.getLogger(HomeHeaderBehavior.class);

    public HomeHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Returns true for every axis and scroll type, so onNestedPreScroll below is called for
        // all nested scrolls.
        return true;
    }

    /**
     * When the list placed under the header scrolls, scale the header titles and fade
     * the header overlay according to the list position.
     */
    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Expects the list to be the coordinator's second child. If any other view type is there,
        // the header is left unchanged.
        View home = coordinatorLayout.getChildAt(1);
        if (home instanceof RecyclerView) {
            int top = (int) home.getY();
            // Unchecked cast: the view carrying this behavior must be a ConstraintLayout whose
            // first child holds the header layout.
            ConstraintLayout parent = (ConstraintLayout) child;
            View headerContent = parent.getChildAt(0);
            if (headerContent != null && headerContent instanceof RelativeLayout) {
                RelativeLayout headerLayout = (RelativeLayout) headerContent;
                View titleLayout = headerLayout.getChildAt(0);
                if (titleLayout != null && titleLayout instanceof HomeItemView) {
                    HomeItemView view = (HomeItemView) titleLayout;
                    RelativeLayout titlesView = view.getTitlesView();
                    // The ratio is list top divided by header height. For example, with a 300 px
                    // header and the list at 150 px, the titles are drawn at half size.
                    titlesView.setScaleX((float) top / child.getHeight());
                    titlesView.setScaleY((float) top / child.getHeight());
                }
                View overlay = headerLayout.getChildAt(1);
                if (overlay != null) {
                    // The overlay's alpha is the complement of the title scale. At top 300 of 300
                    // it is fully transparent; at top 0 it is fully opaque.
                    overlay.setAlpha(1f - (float) top / child.getHeight());
                }
            }
        }
    }
}
