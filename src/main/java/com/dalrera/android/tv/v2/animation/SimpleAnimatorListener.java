/*
 * Records whether an animator run was cancelled and passes that flag to onAnimationFinished when
 * the run ends; subclasses override that one hook instead of the separate callbacks.
 */
package com.dalrera.android.tv.v2.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose end callback also says whether the animation was cancelled.
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {

    private boolean canceled;

    @Override
    public void onAnimationStart(Animator animation) {
        canceled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel, so the flag is already set here.
        onAnimationFinished(animation, canceled);
    }

    public void onAnimationFinished(Animator animation, boolean canceled) {
    }
}
