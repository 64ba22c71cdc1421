/*
 * Places the attached view directly below the live player block inside a CoordinatorLayout. Once
 * the player's first child gets a positive fixed height, it pins the coordinator to its measured
 * height and shortens the attached view, a single time.
 */
package com.welvelia.android.sfrplay.app.tv.live;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelSelectorBehavior extends CoordinatorLayout.Behavior<View> {

    private static final Logger LOG = LoggerFactory.getLogger(ChannelSelectorBehavior.class);

    /**
     * Measured height of the player's grandchild, captured while the player has no fixed height.
     * Half of it is later taken off the attached view, so 200 removes 100 pixels.
     */
    private int offset;
    private boolean needsResize = true;

    public ChannelSelectorBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {

        // Only the live player block drives this view
        return dependency.getId() == R.id.live_player_block;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        final ViewGroup parentView = (ViewGroup) dependency;
        View view = parentView.getChildAt(0);
        // Heights of zero or below, such as MATCH_PARENT or WRAP_CONTENT, fall back to the
        // player's measured height.
        if (view == null || view.getLayoutParams().height <=0) {

            child.setTranslationY(dependency.getMeasuredHeight());

            if (view != null) {
                view = ((ViewGroup) view).getChildAt(0);
                if (view != null) {
                    offset = view.getMeasuredHeight();
                }
            }
        } else {

            child.setTranslationY(view.getLayoutParams().height);

            // Resize parent and child only once
            if (needsResize) {
                ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                layoutParams.height = parent.getMeasuredHeight();
                parent.setLayoutParams(layoutParams);

                layoutParams = child.getLayoutParams();
                layoutParams.height = child.getMeasuredHeight()-offset/2;
                child.setLayoutParams(layoutParams);

                // Cleared after the first resize, so later callbacks only move the view.
                needsResize = false;
            }
        }

        // Returning true reports that the child's position changed.
        return true;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return super.onTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return super.onInterceptTouchEvent(parent, child, ev);
    }

}
