/*
 * Builds its five children in code, in a fixed order from top to bottom, and keeps them in
 * protected fields for subclasses. The bar's maximum starts at 100, and setVolumeLevel turns one
 * level into both the bar position and a percent text, so setMax sets the scale for both. The
 * secondary line collapses when it is empty, while a hidden message keeps its space.
 */
package com.dalrera.android.tv.exoplayer.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Gesture indicator of the player: a header, an icon, a level bar, a message and a secondary
 * message, one under the other. Subclasses pick the icon, the colour and the range.
 */
public class SeekBarBase extends LinearLayout {

    private static final int DEFAULT_MAX = 100;

    protected final TextView headerView;
    protected final ImageView iconView;
    protected final ProgressBar progressBar;
    protected final TextView messageView;
    protected final TextView secondaryView;

    public SeekBarBase(Context context) {
        this(context, null);
    }

    public SeekBarBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        headerView = new TextView(context);
        addView(headerView);
        iconView = new ImageView(context);
        addView(iconView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(DEFAULT_MAX);
        // The bar is 160 dp wide, converted to pixels with the display density. For example,
        // density 2 gives 320 px.
        addView(progressBar, new LayoutParams((int) (160 * getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        addView(messageView);
        secondaryView = new TextView(context);
        // Stays collapsed until setSecondaryMsg gets a non-empty text.
        secondaryView.setVisibility(View.GONE);
        addView(secondaryView);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public int getMax() {
        return progressBar.getMax();
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgressColor(int color) {
        // When the bar has no progress drawable, nothing is tinted. SRC_IN paints the colour
        // inside the drawable's own shape.
        if (progressBar.getProgressDrawable() != null) {
            progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the message; it shows only when visible is true.
     */
    public void setMessage(String message, boolean visible) {
        messageView.setText(message);
        // INVISIBLE rather than GONE keeps the row's height, so the views around it do not shift.
        messageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSecondaryMsg(String message) {
        secondaryView.setText(message);
        // A null or empty text removes the row from the layout.
        secondaryView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the level on the bar (empty when muted) and as a percentage of the maximum.
     */
    public void setVolumeLevel(int level, boolean isMuted) {
        // The divisor is at least 1, so a maximum of 0 never divides by zero.
        final int max = Math.max(1, getMax());
        // Clamped to the range 0 to max. Example: max 15 and level 12 give a bar at 12 and 12 *
        // 100 / 15 = 80%, with integer division rounding down.
        final int value = Math.max(0, Math.min(level, getMax()));
        progressBar.setProgress(isMuted ? 0 : value);
        setMessage((isMuted ? 0 : value * 100 / max) + "%", true);
    }

    /**
     * Moves the bar to the given level.
     */
    public void updateProgress(int level, boolean isMuted) {
        // Delegates entirely, so the bar and the percent text always move together.
        setVolumeLevel(level, isMuted);
    }
}
