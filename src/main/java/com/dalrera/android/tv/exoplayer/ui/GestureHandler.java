/*
 * Converts raw MotionEvents passed to handleTouch into listener callbacks. On touch down it
 * records the touch point and the listener's progress, volume and brightness. Each move measures
 * the total drift from that point and, once the drift passes the system touch slop, locks one mode
 * for the rest of the touch. Values are always recomputed from the recorded start plus the total
 * drift, never step by step. The mode lives in a single field changed only through setMode, and UP
 * or CANCEL return it to NONE. The view's size and the player state come only through the
 * listener.
 */
package com.dalrera.android.tv.exoplayer.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touch moves on the player into gestures: a horizontal drag seeks, a vertical drag on the
 * right half sets the volume and on the left half the brightness, and an upward swipe from the
 * bottom edge asks for the mini guide.
 */
public class GestureHandler {

    public enum GestureMode {
        NONE, SEEK, VOLUME, BRIGHTNESS
    }

    /**
     * Gives the state the gestures start from and receives their results.
     */
    public interface GestureListener {
        int getViewWidth();

        int getViewHeight();

        int getProgress();

        int getDuration();

        int getVolume();

        int getMaxVolume();

        float getBrightness();

        float getMaxBrightness();

        void onSizeChanged(int width, int height);

        void onGestureModeChanged(GestureMode oldMode, GestureMode newMode);

        void onSeekGesture(int progress, long offset);

        void onSeekGestureEnd();

        void onBrightnessChanged(float value);

        void onVolumeChanged(int value);

        void onGestureEnded();

        void onTouchDown(int x, int y, int width, int height);

        void onTouchUp(int x, int y, int width, int height);

        void onMiniGuideSwipe();

        void onGestureCancelled();
    }

    /**
     * Share of the view height, at the bottom, where an upward swipe opens the mini guide.
     */
    private static final float BOTTOM_EDGE_RATIO = 0.1f;

    private final GestureListener listener;
    /**
     * Pixel distance, scaled to the display by ViewConfiguration, that a finger must travel before
     * a move counts as a gesture.
     */
    private final int touchSlop;

    /**
     * Chosen at most once per touch, while it is NONE, and reset only on UP or CANCEL.
     */
    private GestureMode mode = GestureMode.NONE;
    private boolean gesturesEnabled = true;
    private boolean seekGestureEnabled = true;
    /**
     * Touch-down point. Every later delta is measured from here, not from the previous move.
     */
    private float downX, downY;
    /**
     * Listener values read at touch down. Each move applies the whole drift to these.
     */
    private int startProgress, startVolume;
    private float startBrightness;
    /**
     * True when the touch began in the bottom tenth of the height. Such a touch can never start
     * volume or brightness, so its vertical drag is left for the mini guide swipe.
     */
    private boolean fromBottomEdge;
    /**
     * Both start at 0, so the first nonzero size is always reported.
     */
    private int lastWidth, lastHeight;

    public GestureHandler(Context context, GestureListener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setSeekGestureEnabled(boolean enabled) {
        seekGestureEnabled = enabled;
    }

    /**
     * Notifies only on a real change, so resetting to NONE from NONE gives no callback.
     */
    private void setMode(GestureMode newMode) {
        if (newMode != mode) {
            final GestureMode oldMode = mode;
            mode = newMode;
            listener.onGestureModeChanged(oldMode, newMode);
        }
    }

    public void handleTouch(MotionEvent event) {
        final int width = listener.getViewWidth();
        final int height = listener.getViewHeight();
        // Checked on every event before the action switch, so even a zero size is reported before
        // the event is dropped.
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;
            listener.onSizeChanged(width, height);
        }
        // A zero width or height would make the dx / width and dy / height ratios infinite, so
        // these events are ignored, touch down included.
        if (width <= 0 || height <= 0) {
            return;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startProgress = listener.getProgress();
                startVolume = listener.getVolume();
                startBrightness = listener.getBrightness();
                // Example: a height of 1000 gives a threshold of 900. A touch at y 950 counts as
                // the bottom edge, and one at exactly 900 does not.
                fromBottomEdge = downY > height * (1f - BOTTOM_EDGE_RATIO);
                listener.onTouchDown((int) downX, (int) downY, width, height);
                break;

            case MotionEvent.ACTION_MOVE: {
                // Turning gestures off stops only the moves. UP still ends a mode that is already
                // locked.
                if (!gesturesEnabled) {
                    break;
                }
                final float dx = event.getX() - downX;
                final float dy = event.getY() - downY;
                if (mode == GestureMode.NONE) {
                    // Horizontal wins only beyond the slop and when it is larger than the vertical
                    // drift. If seeking is off or the duration is 0, no mode is set and the
                    // vertical branch is skipped, so the next move tries again.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        if (seekGestureEnabled && listener.getDuration() > 0) {
                            setMode(GestureMode.SEEK);
                        }
                    } else if (Math.abs(dy) > touchSlop && !fromBottomEdge) {
                        // The side is decided by where the touch went down. Touching down right of
                        // the middle sets the volume, and touching down elsewhere sets the
                        // brightness.
                        setMode(downX > width / 2f ? GestureMode.VOLUME : GestureMode.BRIGHTNESS);
                    }
                }
                switch (mode) {
                    case SEEK: {
                        final int duration = listener.getDuration();
                        // A drag across the full width spans the full duration. Example: width
                        // 1000, duration 600000, dx 250 gives an offset of 150000, so a start of
                        // 100000 reaches 250000, clamped to the range 0 to duration.
                        final long offset = (long) (dx / width * duration);
                        final int progress = (int) Math.max(0, Math.min(duration, startProgress + offset));
                        // The offset is recomputed after clamping, so it reports the jump actually
                        // made, not the raw drag.
                        listener.onSeekGesture(progress, progress - startProgress);
                        break;
                    }
                    case VOLUME: {
                        final int max = listener.getMaxVolume();
                        // An upward drag (negative dy) raises the value, and the full height spans
                        // the full range. Example: max 15, height 1000, dy -200 from 5 gives
                        // round(5 + 3) = 8.
                        final int volume = Math.round(startVolume - dy / height * max);
                        listener.onVolumeChanged(Math.max(0, Math.min(max, volume)));
                        break;
                    }
                    case BRIGHTNESS: {
                        final float max = listener.getMaxBrightness();
                        // Same scale as the volume, but kept as a float without rounding.
                        final float brightness = startBrightness - dy / height * max;
                        listener.onBrightnessChanged(Math.max(0f, Math.min(max, brightness)));
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // The mode is saved before setMode below clears it.
                final GestureMode ended = mode;
                listener.onTouchUp((int) event.getX(), (int) event.getY(), width, height);
                if (ended == GestureMode.SEEK) {
                    listener.onSeekGestureEnd();
                } else if (ended == GestureMode.NONE && gesturesEnabled && fromBottomEdge && downY - event.getY() > touchSlop) {
                    listener.onMiniGuideSwipe();
                }
                setMode(GestureMode.NONE);
                // Sent only after a touch that had a mode, and after the mode-change callback.
                if (ended != GestureMode.NONE) {
                    listener.onGestureEnded();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                // Always reports the cancel, even when no mode was set, and never sends the
                // seek-end or mini guide callbacks.
                setMode(GestureMode.NONE);
                listener.onGestureCancelled();
                break;

            default:
                break;
        }
    }
}
