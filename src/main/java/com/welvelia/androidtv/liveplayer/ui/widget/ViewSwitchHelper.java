package com.welvelia.androidtv.liveplayer.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;

import com.welvelia.androidtv.liveplayer.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewSwitchHelper {

    /**
     * The logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ViewSwitchHelper.class);

    /**
     * Tag for visible view
     */
    public static final String VISIBLE_TAG = "visible";

    /**
     * Animation to a horizontal direction
     */
    private static final int MODE_HORIZONTAL = 3;

    /**
     * Animation to a vertical down direction
     */
    private static final int MODE_VERTICAL_DOWN = 2;

    /**
     * Animation to a vertical up direction
     */
    private static final int MODE_VERTICAL_UP = 1;

    /**
     * Animation to fade effect
     */
    private static final int MODE_FADE = 4;

    /**
     * Default animation duration
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Full scale for factor usage
     */
    private static final float FULL_SCALE = 1f;

    /**
     * Half scale for factor usage
     */
    private static final float HALF_SCALE = 0.5f;

    /**
     * Fades to the right
     *
     * @param viewOne    the first view
     * @param viewTwo    the second view
     * @param speedLevel the speed level
     * @return the newly visible view
     */
    public static View slideHorizontal(View viewOne, View viewTwo, int speedLevel) {
        return animateSwitch(viewOne, viewTwo, MODE_HORIZONTAL, null, true, speedLevel, FULL_SCALE);
    }


    /**
     * Slides to the left
     *
     * @param viewOne the first view
     * @param viewTwo the second view
     * @return the newly visible view
     */
    public static View crossfadeHorizontal(View viewOne, View viewTwo, AnimationListener listener, int speedLevel) {
        return animateSwitch(viewOne, viewTwo, MODE_FADE, listener, false, speedLevel, FULL_SCALE);
    }

    /**
     * Resets view interface of views
     *
     * @param viewOne the first view
     * @param viewTwo the second view
     */
    public static void resetViews(View viewOne, View viewTwo) {
        viewOne.setAnimation(null);
        viewOne.clearAnimation();
        viewOne.setVisibility(View.VISIBLE);
        viewOne.setTranslationX(0);
        viewOne.setTranslationY(0);
        viewOne.setAlpha(1f);
        // The tag, not the visibility, is the source of truth for which view counts as visible.
        viewOne.setTag(R.id.view_switched_tag, VISIBLE_TAG);

        viewTwo.setAnimation(null);
        viewTwo.clearAnimation();
        viewTwo.setTag(R.id.view_switched_tag, null);
        viewTwo.setVisibility(View.GONE);

    }

    /**
     * Animate switches between 2 given views
     *
     * @param viewOne    the first view
     * @param viewTwo    the second view
     * @param mode       mode for the switching
     * @param listener   the listener of hiding animation
     * @param fade       true if the views fade or not
     * @param speedLevel the speed level
     * @param factor     the directional animation factor
     * @return the newly visible view
     */
    private static synchronized View animateSwitch(final View viewOne, final View viewTwo, int mode, AnimationListener listener, boolean fade, int speedLevel, float factor) {

        // Retrieves the current visible and hidden
        final View hiddenView, visibleView;
        // Anything other than the VISIBLE_TAG string on viewOne means viewTwo is taken as the
        // current view.
        Object tag = viewOne.getTag(R.id.view_switched_tag);
        if (tag == null || !VISIBLE_TAG.equals(tag)) {
            visibleView = viewTwo;
            hiddenView = viewOne;
        } else {
            visibleView = viewOne;
            hiddenView = viewTwo;
        }

        // Clears the current animations
        hiddenView.setAnimation(null);
        visibleView.setAnimation(null);
        visibleView.setTranslationY(0f);
        visibleView.setTranslationX(0f);

        // Prepares target and source view
        visibleView.setVisibility(View.VISIBLE);
        // The tags are swapped before the animation starts, so findVisibleView returns the
        // incoming view immediately. A second call during the animation therefore switches back
        // the other way.
        visibleView.setTag(R.id.view_switched_tag, null);
        // The incoming view stays GONE until the leaving animation starts, then it is made visible
        // in onAnimationStart.
        hiddenView.setVisibility(View.GONE);
        hiddenView.setTag(R.id.view_switched_tag, VISIBLE_TAG);

        final boolean vertical = mode == MODE_VERTICAL_DOWN || mode == MODE_VERTICAL_UP;

        // Applies separate fade
        if (fade) {
            visibleView.setAlpha(1f);
            hiddenView.setAlpha(0f);
        }

        // Variable that is reused for both animations
        final float endPosition;

        // Example: height 100 with HALF_SCALE gives 50 going down and -50 going up. The incoming
        // view starts at the opposite offset, so it enters from the other side.
        if (mode == MODE_VERTICAL_DOWN) {
            endPosition = visibleView.getMeasuredHeight() * factor;
        } else if (mode == MODE_VERTICAL_UP) {
            endPosition = -(visibleView.getMeasuredHeight()) * factor;
        } else if (mode == MODE_HORIZONTAL) {
            // Horizontal and fade modes move by a fixed 20 px, to the right for horizontal and to
            // the left for fade.
            endPosition = 20f;
        } else {
            endPosition = -20f;
        }

        if (vertical) {
            hiddenView.setTranslationX(0f);
            hiddenView.setTranslationY(- endPosition);
        } else {
            hiddenView.setTranslationX(- endPosition);
            hiddenView.setTranslationY(0f);
        }

        // The animation to hide the previous view
        final Animation enterAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (fade) {
                    float fadeRatio = interpolatedTime == 1 ? 0f : 1f - interpolatedTime * (1f);
                    // Alpha is rounded down to tenths, e.g. 0.37 becomes 0.3, which limits redraws
                    // to about ten steps.
                    fadeRatio = ((int) (fadeRatio * 10)) / 10f;
                    visibleView.setAlpha(fadeRatio);
                }

                // At the end, the exact end position is set so float error cannot leave a partial
                // offset.
                float transition = (interpolatedTime == 1) ? endPosition : endPosition * interpolatedTime;
                float currentTranslation = vertical ? visibleView.getTranslationY() : visibleView.getTranslationX();

                // If the transition is low and the animation is going on, we stop applying drawing
                if (Math.abs(transition - currentTranslation) < 1.0f && interpolatedTime < 1) {
                    return;
                }

                if (vertical) {
                    visibleView.setTranslationY(transition);
                } else {
                    visibleView.setTranslationX(transition);
                }
            }
        };

        // The animation to display the new view
        final Animation leaveAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (fade) {
                    // Both branches give the same value; alpha rises linearly from 0 to 1.
                    float fadeRatio = interpolatedTime == 1 ? interpolatedTime * (1f) : interpolatedTime * (1f);
                    fadeRatio = ((int) (fadeRatio * 10)) / 10f;
                    hiddenView.setAlpha(fadeRatio);
                }

                // The offset shrinks from -endPosition to exactly 0 at the end.
                float transition = (interpolatedTime == 1) ? 0f : - (endPosition * (1f - interpolatedTime)) / (1f);
                float currentTranslation = vertical ? visibleView.getTranslationY() : visibleView.getTranslationX();

                // If the transition is low and the animation is going on, we stop applying drawing
                if (Math.abs(transition - currentTranslation) < 1.0f && interpolatedTime < 1) {
                    return;
                }

                if (vertical) {
                    hiddenView.setTranslationY(transition);
                } else {
                    hiddenView.setTranslationX(transition);
                }
            }
        };

        // We apply the two listeners to begin the process correctly
        enterAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Delegate the starting of the animation
                if (listener != null) {
                    // Both start and end are reported with enterAnimation as the argument, even
                    // the end that comes from leaveAnimation.
                    listener.onAnimationStart(enterAnimation);
                }
                // Starts the movement of the new view
                hiddenView.setVisibility(View.VISIBLE);
                // The incoming animation starts from the outgoing one's start, so both run
                // together with the same duration.
                hiddenView.startAnimation(leaveAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the previous view and resets it to an initial form
                visibleView.setAnimation(null);
                visibleView.clearAnimation();
                visibleView.setVisibility(View.GONE);
                visibleView.setTranslationY(0f);
                visibleView.setTranslationX(0f);
                visibleView.setAlpha(1f);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        leaveAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hiddenView.clearAnimation();

                // Delegate the end of the animation
                if (listener != null) {
                    listener.onAnimationEnd(enterAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Depending on the speed level
        int calculatedSpeed = speedLevel < 1 ? 1 : speedLevel > 3 ? 3 : speedLevel;
        enterAnimation.setDuration(ANIMATION_DURATION / calculatedSpeed);
        leaveAnimation.setDuration(ANIMATION_DURATION / calculatedSpeed);

        // The first animation to be launched is the one hiding the previous view
        visibleView.startAnimation(enterAnimation);
        // The returned view is the incoming one, which now carries the visible tag.
        return hiddenView;
    }

    /**
     * Fades to the left
     *
     * @param viewOne    the first view
     * @param viewTwo    the second view
     * @param speedLevel the speed level
     * @return the newly visible view
     */
    public static View fadeHorizontal(View viewOne, View viewTwo, int speedLevel) {
        return animateSwitch(viewOne, viewTwo, MODE_FADE, null, true, speedLevel, FULL_SCALE);
    }

    /**
     * Slides to the top
     *
     * @param viewOne the first view
     * @param viewTwo the second view
     * @return the newly visible view
     */
    public static View slideUpDefault(View viewOne, View viewTwo, int speedLevel) {
        return animateSwitch(viewOne, viewTwo, MODE_VERTICAL_UP, null, true, speedLevel, HALF_SCALE);
    }

    /**
     * Slides to the top
     *
     * @param viewOne    the first view
     * @param viewTwo    the second view
     * @param speedLevel the speed level
     * @param factor     the way factor
     * @return the newly visible view
     */
    public static View slideUp(View viewOne, View viewTwo, int speedLevel, float factor) {
        return animateSwitch(viewOne, viewTwo, MODE_VERTICAL_UP, null, true, speedLevel, factor);
    }

    /**
     * Slides to the top
     *
     * @param viewOne    the first view
     * @param viewTwo    the second view
     * @param listener   the listener of hiding animation
     * @param speedLevel the speed level
     * @return the newly visible view
     */
    public static View slideUpWithListener(View viewOne, View viewTwo, AnimationListener listener, int speedLevel) {
        return animateSwitch(viewOne, viewTwo, MODE_VERTICAL_UP, listener, false, speedLevel, FULL_SCALE);
    }

    /**
     * Slides to the bottom
     *
     * @param viewOne the first view
     * @param viewTwo the second view
     * @return the newly visible view
     */
    public static View slideDown(View viewOne, View viewTwo, int speedLevel) {
        return animateSwitch(viewOne, viewTwo, MODE_VERTICAL_DOWN, null, true, speedLevel, HALF_SCALE);
    }

    /**
     * Slides to the bottom
     *
     * @param viewOne    the first view
     * @param viewTwo    the second view
     * @param speedLevel the speed level
     * @param factor     the way factor
     * @return the newly visible view
     */
    public static View slideDownWithFactor(View viewOne, View viewTwo, int speedLevel, float factor) {
        return animateSwitch(viewOne, viewTwo, MODE_VERTICAL_DOWN, null, true, speedLevel, factor);
    }

    /**
     * Slides to the bottom
     *
     * @param viewOne    the first view
     * @param viewTwo    the second view
     * @param listener   the listener of hiding animation
     * @param speedLevel the speed level
     * @return the newly visible view
     */
    public static View slideDownWithListener(View viewOne, View viewTwo, AnimationListener listener, int speedLevel) {
        return animateSwitch(viewOne, viewTwo, MODE_VERTICAL_DOWN, listener, false, speedLevel, FULL_SCALE);
    }

    /**
     * Slides to the right
     *
     * @param viewOne    the first view
     * @param viewTwo    the second view
     * @param listener   the listener of hiding animation
     * @param speedLevel the speed level
     * @return the newly visible view
     */
    public static View slideHorizontalWithListener(View viewOne, View viewTwo, AnimationListener listener, int speedLevel) {
        return animateSwitch(viewOne, viewTwo, MODE_HORIZONTAL, listener, false, speedLevel, FULL_SCALE);
    }

    /**
     * Finds the visible view
     *
     * @param viewOne the first view
     * @param viewTwo the second view
     * @return the current visible view
     */
    public static View findVisibleView(View viewOne, View viewTwo) {
        if (viewOne.getTag(R.id.view_switched_tag) != null) {
            return viewOne;
        } else if (viewTwo.getTag(R.id.view_switched_tag) != null) {
            return viewTwo;
        } else {
            // If neither view is tagged, this lookup has a side effect: it resets both views and
            // makes viewOne visible.
            resetViews(viewOne, viewTwo);
            return viewOne;
        }
    }

    /**
     * Finds the hidden view
     *
     * @param viewOne the first view
     * @param viewTwo the second view
     * @return the current hidden view
     */
    public static View findHiddenView(View viewOne, View viewTwo) {
        // Only viewOne's tag is checked, so if both views are tagged, viewTwo is reported as
        // hidden.
        if (viewOne.getTag(R.id.view_switched_tag) == null) {
            return viewOne;
        } else {
            return viewTwo;
        }
    }
}
