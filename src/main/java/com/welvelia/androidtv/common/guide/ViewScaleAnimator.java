package com.welvelia.androidtv.common.guide;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.CycleInterpolator;

/**
 * ViewScaleAnimator is an animator that changes a View scale
 *
 */
@SuppressLint("NewApi")
public class ViewScaleAnimator {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ViewScaleAnimator.class);

    /** Default animation duration */
    public static int defaultDuration = 300;

    /** Alternate animation duration */
    public static int longDuration = 600;

    /**
     * Reset a View scale with a specified animation duration
     *
     * @param view      the View.
     * @param duration  the duration in ms.
     */
    public static void animateScaleReset(@NonNull View view, int duration) {
        cancelAnimation(view);
        // Passing a null interpolator resets it to the default, since pulseScale() sets a
        // CycleInterpolator.
        view.animate().scaleX(1f).scaleY(1f).setDuration(duration).setInterpolator(null).start();
    }

    /**
     * Reset a View scale with a default animation duration
     *
     * @param view      the View.
     */
    public static void resetScale(@NonNull View view) {
        animateScaleReset(view, defaultDuration);
    }

    /**
     * Animate a View scale up to the given factor and back
     *
     * @param view     the View to animate.
     * @param duration the duration in ms, or 0 for twice the default duration.
     * @param scale    the scale factor to apply.
     * @return the duration of the animation
     */
    public static int pulseScale(View view, int duration, float scale) {
        if (duration == 0) {
            // 0 means twice the default duration, 600 ms.
            duration = 2 * defaultDuration;
        }
        cancelAnimation(view);
        // Starting from 1 makes each pulse go from normal size to scale and back, even if a
        // previous pulse was cut off.
        view.setScaleX(1f);
        view.setScaleY(1f);
        // CycleInterpolator(0.5f) runs half a sine cycle, so the view grows to scale and ends back
        // at 1.
        view.animate().scaleX(scale).scaleY(scale).setDuration(duration).setInterpolator(new CycleInterpolator(0.5f)).start();

        return duration;
    }

    /**
     * Cancel any running animation for this view
     *
     * @param view  the View.
     */
    public static void cancelAnimation(View view) {
        // An IllegalArgumentException thrown by cancel() is swallowed, so cancelling never aborts
        // the caller.
        try {
            view.animate().cancel();
        } catch (IllegalArgumentException e) {
            // Ignore
        }
    }
}
