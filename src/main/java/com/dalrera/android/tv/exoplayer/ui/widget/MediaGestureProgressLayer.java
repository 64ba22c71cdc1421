/*
 * Overlay that shows one of three gesture indicators (volume, brightness, seek) and fades the
 * whole layer in and out. Each public setter updates its child indicator first, then showTarget
 * makes the layer opaque at once and hides the other two children. When the gesture mode returns
 * to NONE, a fade-out is posted to run 200 ms later and lasts 900 ms. indicatorShown records the
 * last requested visibility so that repeated show or hide requests start no new animation.
 * fadeOutScheduled is cleared by cancelFadeOut and by every animateAlpha call, including the one
 * the fade-out itself makes.
 */
package com.dalrera.android.tv.exoplayer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dalrera.android.tv.exoplayer.ui.GestureHandler;
import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaGestureProgressLayer extends FrameLayout {

    /**
     * Fade-out length in milliseconds, used only by fadeOutRunnable.
     */
    public static final long ANIMATION_DURATION = 900;
    public static final float VISIBLE_ALPHA = 1.0f;
    public static final float HIDDEN_ALPHA = 0.0f;
    private static final Logger LOG = LoggerFactory.getLogger(MediaGestureProgressLayer.class);
    /**
     * Delay in milliseconds between scheduleFadeOut and the start of the fade.
     */
    private static final long SHOW_DELAY = 200;
    private final SeekBarBase volumeProgress;
    private final SeekBarBase brightnessProgress;
    private final SeekProgress seekProgress;
    /**
     * Starts false, so the first show request animates; it becomes true on any fade-in request and
     * false on any other target alpha.
     */
    private boolean indicatorShown;
    private boolean fadeOutScheduled;
    /**
     * When posted and run, it goes through animateAlpha, which also resets fadeOutScheduled
     * through cancelFadeOut.
     */
    private final Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            animateAlpha(VISIBLE_ALPHA, HIDDEN_ALPHA, ANIMATION_DURATION);
        }
    };

    public MediaGestureProgressLayer(Context context) {
        this(context, null);
    }

    public MediaGestureProgressLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaGestureProgressLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.player_ui_gesture_layer, this);
        volumeProgress = (SeekBarBase) findViewById(R.id.volume_progress);
        brightnessProgress = (SeekBarBase) findViewById(R.id.brightness_progress);
        seekProgress = (SeekProgress) findViewById(R.id.seek_progress);
    }

    public void cancelFadeOut() {
        removeCallbacks(fadeOutRunnable);
        fadeOutScheduled = false;
    }

    /**
     * A pending fade-out is always cancelled first, even when the call then returns early. Only
     * `to` decides the new state: VISIBLE_ALPHA means shown, anything else means hidden. For
     * example, two setVolume calls in a row: the first sets indicatorShown and animates, the
     * second returns before building an animation.
     */
    public void animateAlpha(float from, float to, long animationDuration) {
        cancelFadeOut();
        if ((indicatorShown && to == VISIBLE_ALPHA)
                || (!indicatorShown && to == HIDDEN_ALPHA))
        {
            return;
        } else if (to == VISIBLE_ALPHA) {
            indicatorShown = true;
        } else {
            indicatorShown = false;
        }

        Animation animation = new AlphaAnimation(from, to);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // no-op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // no-op
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // no-op
            }
        });
        animation.setDuration(animationDuration);
        // Fill-after keeps the final alpha once the animation ends; otherwise the layer would snap
        // back to its unanimated look.
        animation.setFillAfter(true);
        startAnimation(animation);

    }

    /**
     * A zero duration makes the fade-in take effect immediately.
     */
    private void showImmediately() {
        animateAlpha(HIDDEN_ALPHA, VISIBLE_ALPHA, 0);
    }

    /**
     * The runnable can still be stopped by cancelFadeOut or by any animateAlpha call before the
     * delay elapses.
     */
    public void scheduleFadeOut() {
        fadeOutScheduled = true;
        postDelayed(fadeOutRunnable, SHOW_DELAY);
    }

    /**
     * Every Target constant needs a case here, because showTarget calls setVisibility on the
     * result for all values.
     */
    private SeekBarBase getTargetView(Target target) {
        switch (target) {
            case VOLUME: return volumeProgress;
            case BRIGHTNESS: return brightnessProgress;
            case SEEK: return seekProgress;
            default:
                return null;
        }
    }

    /**
     * Shows the layer first, then leaves exactly the requested child VISIBLE and the other two
     * GONE.
     */
    private void showTarget(Target target) {
        showImmediately();
        for (Target it : Target.values()) {
            getTargetView(it).setVisibility(it == target ? VISIBLE : GONE);
        }
    }

    /**
     * Only NONE does anything here; showing is driven by the setters, so other modes leave the
     * layer as it is.
     */
    public void setTouchMode(GestureHandler.GestureMode gestureMode) {
        switch (gestureMode) {
            case NONE:
                scheduleFadeOut();
                break;
            default:
                break;
        }
    }

    /**
     * The seek indicator receives both strings before it is made the only visible child.
     */
    public void setSeekTimes(String target, String current) {
        seekProgress.showMessageWithDetail(target, current);
        showTarget(Target.SEEK);
    }

    public int getVolume() {
        return volumeProgress.getProgress();
    }

    public void setVolume(int deltaVolume) {
        volumeProgress.updateProgress(deltaVolume, false);
        showTarget(Target.VOLUME);
    }

    public int getMaxVolume() {
        return volumeProgress.getMax();
    }

    public void setMaxVolume(int value) {
        volumeProgress.setMax(value);
    }

    public void setBrightness(int value) {
        brightnessProgress.updateProgress(value, false);
        showTarget(Target.BRIGHTNESS);
    }

    public void setMaxBrightness(int value) {
        brightnessProgress.setMax(value);
    }

    public boolean isIndicatorShown() {
        return indicatorShown;
    }

    public boolean isFadeOutScheduled() {
        return fadeOutScheduled;
    }

    public enum Target {
        VOLUME,
        BRIGHTNESS,
        SEEK,
    }
}
