/*
 * Moves a header view vertically inside a CoordinatorLayout as the content below it scrolls. It
 * takes part of each vertical nested pre-scroll and turns it into a translation clamped between
 * minus the header's height and zero. For a RecyclerView target with a LinearLayoutManager, it
 * stops collapsing once the last item is fully shown and the content fits on screen, and it stops
 * expanding until the list is at its top. A GestureDetector fed through handleTouch lets drags on
 * the header itself run the same nested-scroll callbacks, and it forwards flings to the list.
 * headerView and contentView are captured by the first nested scroll or touch and are reused by
 * the gesture callbacks.
 */
package com.welvelia.android.sfrplay.app.detailcontent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.math.MathUtils;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderBehavior extends CoordinatorLayout.Behavior<View> implements GestureDetector.OnGestureListener {

    private static final Logger logger = LoggerFactory.getLogger(HeaderBehavior.class);

    private View headerView;
    private View contentView;

    private GestureDetector gestureDetector;

    /**
     * The last two vertical distances seen by onScroll, used to require a consistent direction
     * before the header moves.
     */
    private float previousDistance;
    private float lastDistance;

    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Accepts every nested scroll on any axis and remembers the header and the scrolling view
        // for the gesture callbacks.
        headerView = child;
        contentView = target;
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        // Runs only when nothing earlier consumed vertical scroll; whatever is added to
        // consumed[1] is withheld from the scrolling view. Example: with a header 300 high at
        // translation 0, a dy of 50 yields 50, the header moves to -50, and the list scrolls
        // nothing.
        if (dy != 0 && consumed[1] == 0) {
            consumed[1] += computeScrollDelta(child, target, dy);

            if (consumed[1] != 0) {
                child.setTranslationY(child.getTranslationY() - consumed[1]);
            }
        }
    }

    private int computeScrollDelta(View child, View target, int delta) {
        int oldY = (int) child.getTranslationY();

        int minY = -child.getMeasuredHeight();
        int maxY = 0;

        int clampedY = MathUtils.clamp(oldY - delta, minY, maxY);

        boolean canScrollDown = true;
        boolean canScrollUp = true;

        if (target instanceof RecyclerView) {
            RecyclerView recyclerTarget = (RecyclerView) target;
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerTarget.getLayoutManager();

            int firstVisibleElement = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleElement = layoutManager.findLastCompletelyVisibleItemPosition();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) child.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // Scrolling down is allowed when item 0 is the first fully visible item. If no item is
            // fully visible, it is allowed when item 0 is laid out with its top at or below the
            // list top.
            canScrollDown = firstVisibleElement > -1 ? firstVisibleElement == 0 : layoutManager.findViewByPosition(0) != null && layoutManager.findViewByPosition(0).getY() >= 0;

            // Upward scrolling is limited only once the last adapter item is fully visible; this
            // requires a non-null adapter.
            if (lastVisibleElement > -1 && lastVisibleElement == (recyclerTarget.getAdapter().getItemCount() - 1)) {
                canScrollUp = isContentBelowScreen(child, recyclerTarget);
            }
        }

        // Returns zero when the clamp leaves the position unchanged, meaning the header is already
        // fully shown or hidden, or when the list limits forbid this direction. A positive delta
        // hides the header.
        if (clampedY == oldY) {
            return 0;
        } else if ((delta >= 0 && !canScrollUp) || (delta <= 0 && !canScrollDown)) {
            return 0;
        } else {
            return oldY - clampedY;
        }
    }

    /**
     * Estimates where the list content ends by adding the bottom of the first visible item, the
     * heights of the following items up to the last fully visible one, and the header's visible
     * bottom, then comparing the total with the display height. Example: a header 300 high at -100
     * gives 200, a first item at -20 and 100 high gives 80, and three items of 200 give 600, so
     * 880 on an 800-pixel display returns true.
     */
    private boolean isContentBelowScreen(View child, RecyclerView target) {
        boolean isContentBelowScreen = false;
        int scrollViewMeasuredHeight = 0;
        int oldY = (int) (child.getMeasuredHeight() + child.getTranslationY());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) child.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        LinearLayoutManager layoutManager = (LinearLayoutManager) target.getLayoutManager();

        int lastVisibleElement = layoutManager.findLastCompletelyVisibleItemPosition();
        int firstVisibleElement = layoutManager.findFirstVisibleItemPosition();

        View firstView = layoutManager.findViewByPosition(firstVisibleElement);

        if (firstView != null) {
            scrollViewMeasuredHeight += firstView.getY() + firstView.getMeasuredHeight();
        }

        for (int i = firstVisibleElement + 1; i <= lastVisibleElement; i++) {
            scrollViewMeasuredHeight += layoutManager.findViewByPosition(i) != null ? layoutManager.findViewByPosition(i).getMeasuredHeight() : 0;
        }

        scrollViewMeasuredHeight += oldY;

        if (scrollViewMeasuredHeight > displayMetrics.heightPixels) {
            isContentBelowScreen = true;
        }

        return isContentBelowScreen;
    }

    /**
     * Jumps the list to its first item, then animates the header's translation back to 0 over 200
     * ms so the header is fully visible again.
     */
    public void collapseHeader(View child) {
        if (contentView != null && contentView instanceof RecyclerView) {
            RecyclerView target = (RecyclerView) contentView;
            target.scrollToPosition(0);
        }

        // Animate the header back to its resting position.
        child.animate().translationY(0).setDuration(200).start();
    }

    public void handleTouch(View header, MotionEvent event) {
        // Lets gestures work on the header even before a nested scroll has captured it.
        if (headerView == null) {
            headerView = header;
        }
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Acts only when this distance has the same sign as the previous two, where zero counts as
        // either sign. Example: after 3 then 5, a -4 is ignored, and so is the next -2; only a
        // third non-positive distance moves the header.
        if (distanceY != 0 && ((lastDistance >= 0 && previousDistance >= 0 && distanceY >= 0) ||
                (lastDistance <= 0 && previousDistance <= 0 && distanceY <= 0))) {
            // Replays the nested-scroll sequence with the header as both child and direct target.
            // If no list has been captured yet, the target is null and only the clamp limits
            // movement.
            onStartNestedScroll((CoordinatorLayout) headerView.getParent(), headerView, headerView, contentView, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
            onNestedScrollAccepted((CoordinatorLayout) headerView.getParent(), headerView, headerView, contentView, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
            onNestedPreScroll((CoordinatorLayout) headerView.getParent(), headerView, contentView, 0, (int) distanceY, new int[] {0, 0}, 2);
        }
        previousDistance = lastDistance;
        lastDistance = distanceY;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With no captured list, falls back to the coordinator's second child.
        if (contentView == null) {
            View parentView = (View) headerView.getParent();
            if (parentView instanceof CoordinatorLayout) {
                contentView = ((CoordinatorLayout) parentView).getChildAt(1);
            }
        }

        if (contentView != null && contentView instanceof RecyclerView) {
            RecyclerView target = (RecyclerView) contentView;
            // Velocity is negated so that a finger moving up, which GestureDetector reports as
            // negative, scrolls the list toward its end.
            target.fling(0, (int) -velocityY);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
