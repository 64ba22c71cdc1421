/*
 * Adapter for the view Animation listener. Start and repeat do nothing, and onAnimationEnd is
 * declared again as abstract, so it is the only method a subclass must write.
 */
package com.dalrera.android.tv.v2.animation;

import android.view.animation.Animation;

/**
 * View animation listener that only needs the end of the animation.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
