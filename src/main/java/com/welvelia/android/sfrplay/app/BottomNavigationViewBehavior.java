/*
 * CoordinatorLayout behavior that moves the bottom bar in step with the vertical scrolling of a
 * nested scrolling child.
 */
package com.welvelia.android.sfrplay.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Behavior of the bottom navigation: it slides out of the screen while the list scrolls down and
 * back in while it scrolls up. It consumes none of the scroll.
 */
public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    public BottomNavigationViewBehavior() {
        super();
    }

    /**
     * Needed so that the behavior can be set from layout XML through the layout_behavior
     * attribute.
     */
    public BottomNavigationViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Only vertical nested scrolls are followed. Returning false for horizontal ones means
        // onNestedPreScroll is not called for them.
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        handleNestedPreScroll(child, dy, consumed);
    }

    /**
     * Moves the navigation by dy, between its resting place and its own height below it.
     */
    public void handleNestedPreScroll(BottomNavigationView navigationView, int dy, int[] consumed) {
        if (navigationView == null) {
            return;
        }
        // A positive dy pushes the bar further down and a negative one pulls it back, and the
        // translation builds up across events.
        float translation = navigationView.getTranslationY() + dy;
        // Clamped to 0..height. With a 150 px bar at 100, a dy of 80 gives 180, capped at 150
        // (fully hidden); a dy of -200 gives -50, raised to 0 (fully shown). consumed is left
        // untouched, so the list still scrolls by the full dy.
        navigationView.setTranslationY(Math.max(0f, Math.min(translation, navigationView.getHeight())));
    }
}
