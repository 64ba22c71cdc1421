package com.welvelia.android.sfrplay.app.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.math.MathUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.BottomNavigationViewBehavior;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Behavior of the home item list when scrolling.
 */

public class HomeItemsBehavior extends CoordinatorLayout.Behavior<View> {

    private static final Logger logger = LoggerFactory.getLogger(HomeItemsBehavior.class);

    private boolean scrolling = false;
    private BottomNavigationView navigationView;
    private int headerHeight;
    public HomeItemsBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // Any ConstraintLayout sibling counts as the header, so only one should sit in the
        // coordinator.
        return dependency instanceof ConstraintLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View dependency) {
        headerHeight = dependency.getMeasuredHeight();
        // Places the list just below the header each time the header is measured again, undoing
        // any translation from scrolling.
        child.setTranslationY(headerHeight);
        return true;
    }

    /**
     * How to handle the item list lying under the header.
     * When scrolling, the list is translated under the header.
     * @param coordinatorLayout coordonateur
     * @param child Recyclerview contenant les éléments
     * @param target Target view.
     * @param dx The amount of horizontal scroll request
     * @param dy The amount of vertical scroll request
     * @param consumed The second element of the array will be set to the combined amounts
     *                 of dy that the view and its descendants consumed
     * @param type the NestedScroll type of the target
     */
    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        // Cleared again in onStopNestedScroll; isScrolling lets callers skip work while a drag is
        // in progress.
        scrolling = dy != 0;

        if (dy != 0) {
            CoordinatorLayout.Behavior navigation = getNavigationBehavior(coordinatorLayout);
            if (navigation instanceof BottomNavigationViewBehavior) {
                ((BottomNavigationViewBehavior) navigation).handleNestedPreScroll(navigationView, dy, consumed);
            }

            // Adds to whatever the navigation behavior already consumed instead of overwriting it.
            consumed[1] += computeConsumedScroll(child, dy);

            if (consumed[1] != 0) {
                // The list moves up by the consumed amount; a negative consumed value, from
                // scrolling down, moves it back toward the header.
                child.setTranslationY(child.getTranslationY() - consumed[1]);
            }

            // The child must be a RecyclerView, or this cast throws.
            RecyclerView recyclerView = (RecyclerView) child;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof HomeItemsAdapter) {
                ((HomeItemsAdapter) adapter).setListHeight(recyclerView.getHeight());
            }
        }
    }

    /**
     * Compute the part of the vertical scroll consumed by translating the list
     * between the top of the screen and the header height.
     * @param child list view
     * @param dy vertical scroll request
     * @return consumed amount
     */
    private int computeConsumedScroll(View child, int dy) {
        int y = (int) child.getY();
        // The list's Y stays between 0 (fully over the header) and headerHeight (resting below
        // it).
        int newY = MathUtils.clamp(y - dy, 0, headerHeight);
        RecyclerView.LayoutManager layoutManager = ((RecyclerView) child).getLayoutManager();
        if (layoutManager != null) {
            // Assumes a LinearLayoutManager; any other manager throws ClassCastException.
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int firstCompletelyVisibleItemPosition = llm.findFirstCompletelyVisibleItemPosition();
            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
            boolean check;

            // When no item is fully visible, for example the first item is taller than the list,
            // it checks whether item 0 sits exactly at the top instead.
            if (firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION && firstVisibleItemPosition == 0) {
                View firstView = llm.findViewByPosition(firstVisibleItemPosition);
                check = firstView != null && firstView.getY() == 0;
            } else {
                check = firstCompletelyVisibleItemPosition == 0;
            }
            // When pulling down with the list already at Y 0, the list only moves back if its
            // content is scrolled to the first item. Otherwise the list scrolls its own content
            // first. Example: y 100, dy 30 gives newY 70, so 30 is consumed.
            return newY != y && !(dy <= 0 && y == 0 && !check) ? y - newY : 0;
        } else {
            return 0;
        }
    }

    /**
     * Find navigation view of {@link R.id#play_navigation}
     * @param child view whose parents are searched
     * @return navigation view or null
     */
    private BottomNavigationView findNavigationView(View child) {
        // The result is cached after the first successful lookup, so later layout changes are not
        // seen again.
        if (navigationView != null) {
            return navigationView;
        }
        // Look for BottomNavigationView in tree:
        ViewParent parent = child.getParent();
        while (parent != null) {
            if (parent instanceof CoordinatorLayout) {
                // Searches each CoordinatorLayout ancestor in turn, walking outward until one
                // contains the view.
                navigationView = ((CoordinatorLayout) parent).findViewById(R.id.play_navigation);
            }
            if (navigationView != null) {
                break;
            }
            parent = parent.getParent();
        }
        return navigationView;
    }

    /**
     * Retrieve behavior of navigation view of {@link R.id#play_navigation}
     */
    private CoordinatorLayout.Behavior getNavigationBehavior(View child) {
        BottomNavigationView view = findNavigationView(child);
        if (view != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams.getBehavior() != null) {
                return layoutParams.getBehavior();
            }
        }
        // Returns an empty behavior, never null. The instanceof check in the caller then just
        // skips navigation handling.
        return new CoordinatorLayout.Behavior() {};
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        // Resets the flag even when the last pre-scroll had a nonzero dy.
        scrolling = false;
    }

    boolean isScrolling() {
        return scrolling;
    }

}
