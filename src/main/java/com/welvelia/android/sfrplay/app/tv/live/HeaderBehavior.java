/*
 * Resizes a header view in step with vertical nested scrolling, shrinking its first child (a
 * details container whose first child is a thumbnail and second an info view) to half size and
 * growing it back. During a drag, onNestedPreScroll feeds each dy to shrinkHeader or expandHeader,
 * which rewrite layout params directly and report whether the scroll was used. When the drag stops
 * midway, onStopNestedScroll finishes it with a 200 ms SizeAnimation, and flings start the same
 * animations at once. Full sizes are read from measured dimensions on the first scroll or fling,
 * and every collapsed size is half of them. The flags expanding, shrinking, expanded and animating
 * carry the state between these callbacks.
 */
package com.welvelia.android.sfrplay.app.tv.live;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dalrera.android.tv.v2.animation.AnimationEndListener;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.widget.TvLiveMediaInfoExpandedView;
import com.welvelia.android.sfrplay.app.widget.TvLiveMediaInfoView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderBehavior extends CoordinatorLayout.Behavior<View> {

    private static final Logger LOG = LoggerFactory.getLogger(HeaderBehavior.class);

    private View nestedChild = null;
    private CoordinatorLayout coordinator;

    /**
     * Stays true until the thumbnail inside the details container exists, so sizes come from the
     * first scroll or fling that finds it; once captured they are never read again from the views.
     */
    private boolean firstScroll = true;

    /**
     * True while a drag is partway through growing the header; onStopNestedScroll reads it to
     * choose the animation that completes the change.
     */
    private boolean expanding = false;
    /**
     * True while a drag is partway through shrinking the header; onStopNestedScroll then finishes
     * with the collapse animation.
     */
    private boolean shrinking = false;
    /**
     * The last two dy values; onNestedPreScroll compares them with the new dy to spot a change of
     * direction.
     */
    private float scrollDelta = 0;
    private float previousScrollDelta = 0;

    /**
     * Set for the duration of a SizeAnimation; while true, drags and flings leave the header alone
     * and neither animate method starts another animation.
     */
    private boolean animating = false;
    private BottomNavigationView bottomNav;

    /**
     * Set true once the header has reached its half size and cleared once it is back at full size;
     * shrinkHeader, expandHeader and both animate methods check it to decide whether to act.
     */
    private boolean expanded = false;

    // Values used for Header shinking and expanding
    private int headerHeight;
    /**
     * Full measured height and width of the details container; the collapsed container is half
     * this width, and expandHeader scales the container height by headerHeight / headerWidth.
     */
    private int headerWidth;

    /**
     * Full measured size of the thumbnail; its collapsed size is maxWidth / 2 by maxHeight / 2
     * with integer division, so 641 becomes 320.
     */
    private int maxWidth;
    private int maxHeight;


    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // =====================================
    // NESTED SCROLLING CALLBACKS =========
    // =====================================

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Accepts every nested scroll with a vertical component, whatever the target.
        return ((nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0) || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {

        this.nestedChild = directTargetChild;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {

        // If chanegd direction, lock still the UI
        if (dy != 0 && ((scrollDelta >= 0 && previousScrollDelta >= 0 && dy >= 0 )
                    || (scrollDelta <= 0 && previousScrollDelta <= 0 && dy <= 0))) {
            previousScrollDelta = scrollDelta;
            scrollDelta = dy;
        } else {
            previousScrollDelta = scrollDelta;
            scrollDelta = dy;
            return;
        }

        // Get first value from views
        if (firstScroll) {

            if (child instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) ((ViewGroup) child).getChildAt(0);
                if (parent != null) {
                    headerHeight =  parent.getMeasuredHeight();
                    headerWidth = parent.getMeasuredWidth();

                    View view = parent.getChildAt(0);
                    if (view != null) {
                        maxWidth = view.getMeasuredWidth();
                        maxHeight = view.getMeasuredHeight();

                        firstScroll = false;
                    }
                }
            }
        }

        // Scrolling down
        if (dy > 0 & !animating) {
            if (shrinkHeader(coordinatorLayout, child, target, scrollDelta)) {
                // true if we used ALL of the scroll for shirnking
                consumed[1] += dy;
            }

        } // Scrolling up
        else if (isListAtTop(target) & (!animating & dy < 0)) {
            // Math.abs turns the upward dy into the positive growth that expandHeader adds to the
            // thumbnail height.
            if (expandHeader(coordinatorLayout, child, Math.abs(scrollDelta))) {
                // true if we used ALL of the scroll for expanding
                consumed[1] += dy;
            }
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return super.onTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return super.onInterceptTouchEvent(parent, child, ev);
    }


    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, float velocityX, float velocityY) {
        // A fling reads the same sizes as a drag, then collapses on positive velocity, or expands
        // on negative velocity with the list at its top. Returning true from an animate call
        // consumes the fling, so the list does not fling as well; the velocity does not change the
        // 200 ms duration.
        if (velocityY != 0) {

            // Get first value from views
            if (firstScroll) {

                if (child instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) ((ViewGroup) child).getChildAt(0);
                    if (parent != null) {
                        headerHeight = parent.getMeasuredHeight();
                        headerWidth = parent.getMeasuredWidth();

                        View view = parent.getChildAt(0);
                        if (view != null) {
                            maxWidth = view.getMeasuredWidth();
                            maxHeight = view.getMeasuredHeight();

                            firstScroll = false;
                        }
                    }
                }
            }

            // Scrolling down
            if (velocityY > 0 & !animating) {
                return animateCollapse(child, velocityY);
            } // Scrolling up
            else if (velocityY < 0 & !animating & isListAtTop(target)) {
                return animateExpand(child, Math.abs(velocityY));
            }
        }
        return false;
    }

    /**
     * Only a RecyclerView can count as at top, and its layout manager must be a
     * LinearLayoutManager for the cast; any other target reports false, so the header never grows
     * from it.
     */
    private boolean isListAtTop(View target) {

        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = ((RecyclerView) target);
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
        }
        return false;
    }


    // =====================================
    // UI MANIPULATION ========
    // =====================================

    // to see if media info header view is in full-width mode
    private boolean isAtFullWidth(View child) {
        int thumbWidth = 0;
        ViewGroup mediaInfoView = (ViewGroup) ((ViewGroup) child).getChildAt(0);
        if (mediaInfoView != null) {
            thumbWidth = mediaInfoView.getMeasuredWidth();
        }
        return (thumbWidth == headerWidth);
    }

    /**
     * Shrinks the thumbnail height by delta pixels while keeping its aspect ratio, resizes the
     * container to match, and snaps both to half size at the limit. Returns true when it resized,
     * which makes the caller consume the whole dy.
     */
    private boolean shrinkHeader(CoordinatorLayout parent, View child, View target, float delta) {

        // When the header is already collapsed and idle, further downward scroll goes back to the
        // list unless the container is found at full width.
        if (expanded & !expanding & !shrinking) {
            if (!isAtFullWidth(child)) {
                return false;
            }
        }

        // The message text is hidden once, at the start of a shrink.
        if (!shrinking) {
            View hideView = child.findViewById(R.id.live_play_message_text_view);
            if (hideView != null && hideView.getAlpha() == 1) {
                hideView.setAlpha(0);
            }
        }
        expanding = false;
        shrinking = true;

        if (child instanceof ViewGroup) {

            ViewGroup headerDetailsView  = (ViewGroup) ((ViewGroup) child).getChildAt(0);
            ((ViewGroup) child).getChildAt(1);

            if (headerDetailsView != null) {
                
                View thumbnailView = headerDetailsView.getChildAt(0);

                View infoView = headerDetailsView.getChildAt(1);
                if (infoView instanceof TvLiveMediaInfoView) {
                    ((TvLiveMediaInfoView) infoView).setIsAnimated(true);
                }

                View expandedView = ((ViewGroup) child).getChildAt(1);
                boolean isExpanded = expandedView instanceof TvLiveMediaInfoExpandedView;
                if (isExpanded) {
                    ((TvLiveMediaInfoExpandedView) expandedView).setIsAnimated(true);
                }

                int tempHeight;
                int tempWidth;
                int tempDetailsHeight;
                int tempDetailsWidth;
                // A negative height means the container still uses MATCH_PARENT or WRAP_CONTENT,
                // so the first step starts from measured sizes; later steps start from the
                // explicit sizes written below.
                if (headerDetailsView.getLayoutParams().height < 0) {
                    tempHeight = thumbnailView.getMeasuredHeight();
                    tempWidth = thumbnailView.getMeasuredWidth();

                    tempDetailsHeight = headerDetailsView.getMeasuredHeight();
                    tempDetailsWidth = headerDetailsView.getMeasuredWidth();
                } else {
                    tempHeight = thumbnailView.getLayoutParams().height;  // player height
                    tempWidth = thumbnailView.getLayoutParams().width; // player width

                    tempDetailsHeight = headerDetailsView.getLayoutParams().height;   // media info height
                    tempDetailsWidth = headerDetailsView.getLayoutParams().width;   // media info width
                }

                float newHeight = tempHeight - delta;
                // Continues only if both the scaled width and the new height stay above half of
                // full size; otherwise it snaps to half. With a full thumbnail of 640x360 and
                // delta 40, newHeight is 320 and the width 640*320/360 ≈ 569, both above 320 and
                // 180, so the thumbnail becomes 568x320. With delta 200 the height 160 is below
                // 180, so the thumbnail becomes 320x180 and the container 180 high by headerWidth
                // / 2 wide.
                if (!(tempWidth * newHeight / tempHeight > maxWidth / 2 && newHeight > maxHeight / 2)) {

                    tempHeight = maxHeight / 2;
                    tempWidth = maxWidth / 2;
                    tempDetailsHeight = maxHeight / 2;
                    tempDetailsWidth = headerWidth / 2;

                } else {
                    int startHeight = tempHeight;
                    tempHeight = (int) newHeight;
                    tempWidth = tempWidth * tempHeight / startHeight;
                    // The container height is scaled by the same width ratio, then the container
                    // takes the thumbnail's width.
                    tempDetailsHeight = tempDetailsHeight * tempWidth / (tempDetailsWidth);
                    tempDetailsWidth = tempWidth;
                }

                ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = tempHeight;
                    layoutParams.width = tempWidth;
                    thumbnailView.setLayoutParams(layoutParams);
                }

                layoutParams = headerDetailsView.getLayoutParams();
                if (layoutParams != null) {

                    layoutParams.height = tempDetailsHeight;
                    layoutParams.width = tempDetailsWidth;
                    headerDetailsView.setLayoutParams(layoutParams);
                }
                // A container height of maxHeight / 2 marks the collapsed state and ends the drag,
                // so later downward scroll falls under the check at the top.
                if (tempDetailsHeight == maxHeight / 2) {
                    expanded = true;
                    shrinking = false;
                    expanding = false;

                    if (isExpanded) {
                        ((TvLiveMediaInfoExpandedView) expandedView).setIsAnimated(false);
                    }
                }
                // True is returned on every step that finds the container, including the one that
                // snaps to half size.
                return true;
            }
        }
        return false;
    }


    /**
     * Grows the thumbnail height by delta with its aspect ratio kept and sizes the container from
     * the full container ratio, snapping both to full size at the limit. It does nothing unless
     * the header is collapsed or a drag is already moving it.
     */
    private boolean expandHeader(CoordinatorLayout parent, View child, float delta) {
        if (!expanded && !shrinking && !expanding) {
            return false;
        }

        shrinking = false;
        expanding = true;

        if (child instanceof ViewGroup) {
            ViewGroup headerDetailsView = (ViewGroup) ((ViewGroup) child).getChildAt(0);

            if (headerDetailsView != null) {

                View thumbnailView = headerDetailsView.getChildAt(0);

                View infoView = headerDetailsView.getChildAt(1);
                if (infoView instanceof TvLiveMediaInfoView) {
                    ((TvLiveMediaInfoView) infoView).setIsAnimated(true);
                }
                View expandedView = ((ViewGroup) child).getChildAt(1);
                if (expandedView instanceof TvLiveMediaInfoExpandedView) {
                    ((TvLiveMediaInfoExpandedView) expandedView).setIsAnimated(true);
                }

                int tempHeight;
                int tempWidth;
                int tempDetailsHeight;
                int tempDetailsWidth;
                // With a thumbnail of 320x180, delta 30 and full size 640x360, 210 < 360 and
                // 210*320/180 ≈ 373 < 640. The thumbnail becomes 373x210 and the container
                // headerHeight*373/headerWidth high.
                if (thumbnailView.getLayoutParams().height + delta < maxHeight && (thumbnailView.getLayoutParams().height + delta) * thumbnailView.getLayoutParams().width / thumbnailView.getLayoutParams().height < maxWidth) {
                    tempHeight = (int) (thumbnailView.getLayoutParams().height + delta);
                    tempWidth = thumbnailView.getLayoutParams().width * tempHeight / thumbnailView.getLayoutParams().height;

                    tempDetailsHeight = headerHeight * tempWidth / headerWidth;
                    tempDetailsWidth = tempWidth;

                }else {
                    tempHeight = maxHeight;
                    tempWidth = maxWidth;

                    tempDetailsHeight = headerHeight;
                    tempDetailsWidth = headerWidth;
                }

                ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = tempHeight;
                    layoutParams.width = tempWidth;
                    thumbnailView.setLayoutParams(layoutParams);
                }

                layoutParams = headerDetailsView.getLayoutParams();
                if (layoutParams != null) {

                    layoutParams.height = tempDetailsHeight;
                    layoutParams.width = tempDetailsWidth;
                    headerDetailsView.setLayoutParams(layoutParams);
                }

                // Reaching full thumbnail height clears every flag, shows the message text and
                // ends the info view's animated mode.
                if (tempHeight == maxHeight) {

                    expanded = false;
                    expanding = false;
                    shrinking = false;

                    View showView = child.findViewById(R.id.live_play_message_text_view);
                    if (showView != null && showView.getAlpha() == 0) {
                        showView.setAlpha(1);
                    }

                    if (infoView instanceof TvLiveMediaInfoView) {
                        ((TvLiveMediaInfoView) infoView).setIsAnimated(false);
                    }
                }
                return true;
            }
        }
        return false;
    }



    /**
     * Resizes two views at once by rewriting their layout params each frame, moving linearly from
     * the sizes their layout params held when the animation was built to the given targets. The
     * first three constructor arguments are the outer view and its end height and width; the last
     * three are the inner view and its end size.
     */
    private class SizeAnimation extends Animation {

        private View innerView;
        private int innerTargetHeight;
        private int innerTargetWidth;
        private int innerStartHeight;
        private int innerStartWidth;


        private View outerView;
        private int outerTargetHeight;
        private int outerTargetWidth;
        private int outerStartHeight;
        private int outerStartWidth;


        public SizeAnimation(View innerOutView, int outerEndHeight, int outerEndWidth, View innerEndView, int innerEndHeight, int innerEndWidth) {

            // Target
            innerView = innerEndView;
            innerTargetHeight = innerEndHeight;
            innerTargetWidth = innerEndWidth;
            // Starting point
            innerStartHeight = innerView.getLayoutParams().height;
            innerStartWidth = innerView.getLayoutParams().width;

            // Target
            outerView = innerOutView;
            outerTargetHeight = outerEndHeight;
            outerTargetWidth = outerEndWidth;
            // Starting point
            outerStartHeight = outerView.getLayoutParams().height;
            outerStartWidth = outerView.getLayoutParams().width;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {

            float newHeight, newWidth;

            ViewGroup.LayoutParams layoutParams = innerView.getLayoutParams();
            if (layoutParams != null) {
                // Each size is target * t, truncated, plus start * (1 - t); a start of 180 and
                // target of 360 at t = 0.5 give 180 + 90 = 270.
                newHeight = (int) (innerTargetHeight * interpolatedTime);
                newHeight = newHeight + innerStartHeight * (1 - interpolatedTime);
                newWidth = (int) (innerTargetWidth * interpolatedTime);
                newWidth = newWidth + innerStartWidth * (1 - interpolatedTime);

                layoutParams.height = (int) newHeight;
                layoutParams.width = (int) newWidth;
                innerView.setLayoutParams(layoutParams);
            }

            layoutParams = outerView.getLayoutParams();
            if (layoutParams != null) {
                newHeight = (int) (outerTargetHeight * interpolatedTime);
                newHeight = newHeight + outerStartHeight * (1 - interpolatedTime);
                newWidth = (int) (outerTargetWidth * interpolatedTime);
                newWidth = newWidth + outerStartWidth * (1 - interpolatedTime);

                layoutParams.height = (int) newHeight;
                layoutParams.width = (int) newWidth;
                outerView.setLayoutParams(layoutParams);
            }
        }

        /**
         * Reports that the animation changes view bounds, since each frame resizes through layout
         * params.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }



    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        // A drag that stops midway is completed by an animation in the direction it was moving; an
        // idle header is left as is.
        if (shrinking) {
            animateCollapse(child, 0);
        } else if (expanding) {
            animateExpand(child, 0);
        }
    }

    /**
     * Animates the container to maxHeight / 2 by headerWidth / 2 and the thumbnail to half its
     * full size over 200 ms; the listener records the collapsed state at the end. Returns false if
     * the header is already collapsed and not mid-shrink, or if an animation is running.
     */
    private boolean animateCollapse(View child, float velocity) {

        // condition to avoid playing animation we're already in max shrink state
        if ((expanded && !shrinking) || animating) {
            return false;
        }

        if (child instanceof ViewGroup) {

            ViewGroup headerDetailsView = (ViewGroup) ((ViewGroup) child).getChildAt(0);

            if (headerDetailsView != null) {


                View thumbnailView = headerDetailsView.getChildAt(0);

                View hideView = child.findViewById(R.id.live_play_message_text_view);
                if (hideView != null) {
                    if (hideView.getAlpha() == 1) {
                        hideView.setAlpha(0);
                    }
                }
                View infoView = headerDetailsView.getChildAt(1);
                if (infoView instanceof TvLiveMediaInfoView) {
                    ((TvLiveMediaInfoView) infoView).setIsAnimated(true);
                }
                View expandedView = ((ViewGroup) child).getChildAt(1);
                if (expandedView instanceof TvLiveMediaInfoExpandedView) {
                    ((TvLiveMediaInfoExpandedView) expandedView).setIsAnimated(true);
                }

                // Set before the animation starts, so drags and flings ignore the header until
                // onAnimationEnd clears it.
                animating = true;

                // Animate thumbnail view
                Animation animation = new SizeAnimation(headerDetailsView, maxHeight / 2, headerWidth / 2, thumbnailView, maxHeight / 2, maxWidth / 2);
                animation.setDuration(200);
                animation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (expandedView instanceof TvLiveMediaInfoExpandedView) {
                            ((TvLiveMediaInfoExpandedView) expandedView).setIsAnimated(false);
                        }
                        expanded = true;
                        shrinking = false;
                        expanding = false;
                        animating = false;
                    }
                });
                // The animation runs on the thumbnail, but its transformation resizes the
                // container too.
                thumbnailView.startAnimation(animation);

                return true;
            }
        }
        return false;
    }

    /**
     * Animates back to the full container and thumbnail sizes captured on the first scroll; only a
     * collapsed or mid-expand header is animated. At the end it shows the message text, looked up
     * inside the container, and clears all four flags.
     */
    public boolean animateExpand(View child, float velocity) {

        if ((!expanded && !expanding) || animating) {
            return false;
        }

        if (child instanceof ViewGroup) {
            ViewGroup headerDetailsView = (ViewGroup) ((ViewGroup) child).getChildAt(0);

            if (headerDetailsView != null) {

                View thumbnailView = headerDetailsView.getChildAt(0);

                View infoView = headerDetailsView.getChildAt(1);
                if (infoView instanceof TvLiveMediaInfoView) {
                    ((TvLiveMediaInfoView) infoView).setIsAnimated(true);
                }

                View expandedView = ((ViewGroup) child).getChildAt(1);
                if (expandedView instanceof TvLiveMediaInfoExpandedView) {
                    ((TvLiveMediaInfoExpandedView) expandedView).setIsAnimated(true);
                }

                animating = true;

                Animation animation = new SizeAnimation(headerDetailsView, headerHeight, headerWidth, thumbnailView, maxHeight, maxWidth);
                animation.setDuration(200);
                animation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        View showView = headerDetailsView.findViewById(R.id.live_play_message_text_view);
                        if (showView != null && showView.getAlpha() == 0) {
                            showView.setAlpha(1);
                        }
                        if (infoView instanceof TvLiveMediaInfoView) {
                            ((TvLiveMediaInfoView) infoView).setIsAnimated(false);
                        }

                        expanded = false;
                        expanding = false;
                        shrinking = false;
                        animating = false;
                    }
                });
                thumbnailView.startAnimation(animation);

                return true;
            }
        }
        return false;
    }
}
