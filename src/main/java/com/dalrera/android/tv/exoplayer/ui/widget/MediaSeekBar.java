/*
 * Player seek bar that pairs a draggable SeekBar with a read-only ProgressBar. setSeekable makes
 * one of them visible and the other invisible, and both share max, progress and secondary progress
 * in milliseconds. Secondary progress marks the furthest available position. When the live
 * indicator is enabled and playback is behind it, a LIVE label is placed at that point and
 * recoloured while the thumb is dragged past its threshold. Drags are clamped to
 * getSecureMediaDurationForSeeking, reported through SeekListener, and snapped to that limit when
 * released near the live edge. A current-time label is kept centred over the progress position and
 * held inside the bar's padding.
 */
package com.dalrera.android.tv.exoplayer.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seek bar component to hide/show live indicator if relevant
 */
public class MediaSeekBar extends RelativeLayout {
    private static final Logger LOG = LoggerFactory.getLogger(MediaSeekBar.class);


    //region research strategy : display functional LIVE indicator if relevant

    private static final int LIVE_EDGE_OFFSET_MS = 1_000;
    private SeekBar seekBar;
    private TextView currentIndicator;
    private TextView liveIndicator;
    private ProgressBar progressBar;
    private boolean seekable;

    private SeekListener seekListener;
    /**
     * Progress value at the live label's left edge, recomputed by positionLiveIndicator; 0 turns
     * near-edge detection off.
     */
    private long liveIndicatorThreshold = 0;

    public MediaSeekBar(Context context) {
        this(context, null);

    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.player_ui_media_seekbar, this);
        seekBar = (SeekBar) findViewById(R.id.media_seekbar);
        progressBar = (ProgressBar) findViewById(R.id.media_progress_bar);

        currentIndicator = (TextView) findViewById(R.id.media_seekbar_progress_current_indicator);

        setSeekable(true);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            seekBar.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.DST_IN);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. The setProgress call below fires this callback
                // again with fromUser false, and that call returns here.
                if (!fromUser) return;

                // Clamp example: with secondary 30000 and max 60000 the limit is 30000, so a drag
                // to 45000 is pushed back to 30000.
                if (progress > getSecureMediaDurationForSeeking()) {
                    progress = (int)getSecureMediaDurationForSeeking();
                    seekBar.setProgress(progress);
                }

                if (seekListener != null) {
                    seekListener.onSeekProgress(progress, seekStartProgress);
                }
                updateLiveIndicator();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                // Kept so that every onSeekProgress call during this drag reports where the drag
                // began.
                seekStartProgress = seekBar.getProgress();
                if (seekListener != null) {
                    seekListener.onSeekStart(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // This is checked before tracking is reset, because isNearLiveEdge is only true
                // while tracking.
                if (isNearLiveEdge()) {
                    progress = (int) getSecureMediaDurationForSeeking();
                    seekBar.setProgress(progress);
                }

                tracking = false;
                if (seekListener != null) {
                    long max = getSecureMediaDurationForSeeking();
                    // The reported position is capped at the seek limit in force when the drag
                    // ends.
                    seekListener.onSeekStop(Math.min(progress, max));
                }
                updateLiveIndicator();
            }
        });

        liveIndicator = (TextView) findViewById(R.id.media_seekbar_live_indicator);

    }

    /**
     * INVISIBLE keeps the label's space in the layout. It is realigned on show because its
     * position may be stale.
     */
    public void setCurrentIndicatorVisible(boolean marginalized) {
        currentIndicator.setVisibility(marginalized ? VISIBLE : INVISIBLE);
        if (marginalized) {
            alignCurrentIndicator();
        }
    }

    /**
     * The label is realigned only for non-empty text while it is visible, since a new width
     * changes its centred left margin.
     */
    public void setCurrentText(String text) {
        if (TextUtils.isEmpty(text)) {
            currentIndicator.setText("");
        } else {
            currentIndicator.setText(text);
            if (currentIndicator.getVisibility() == VISIBLE) {
                alignCurrentIndicator();
            }
        }
    }

    public boolean isTrackingTouch() {
        return tracking;
    }

    public interface SeekListener {
        void onSeekStart(long progress);

        void onSeekProgress(long progress, long seekStart);

        void onSeekStop(long progress);

    }

    private boolean liveIndicatorEnabled = false;

    /**
     * Only enables the label; whether it appears still depends on shouldShowLiveIndicator.
     */
    public void setLiveIndicatorVisible(boolean liveIndicatorVisible) {
        this.liveIndicatorEnabled = liveIndicatorVisible;
        positionLiveIndicator();
    }

    private boolean tracking = false;


    private int seekStartProgress = 0;

    public void setOnSeekBarChangeListener(SeekListener l) {
        seekListener = l;
    }

    /**
     * Both bars get the same max, so switching seekable keeps the displayed position.
     */
    public void setMax(int secondsMs) {
        seekBar.setMax(secondsMs);
        progressBar.setMax(secondsMs);
        updateLiveIndicator();
    }

    /**
     * Resetting to 0 first means the secondary progress always changes, even when secondsMs equals
     * the current value.
     */
    public void setMaxAvailable(int secondsMs) {
        seekBar.setSecondaryProgress(0);
        seekBar.setSecondaryProgress(secondsMs);

        progressBar.setSecondaryProgress(secondsMs);
        updateLiveIndicator();
    }

    /**
     * The live label is not updated here, and the seek listener is not called, because this change
     * is not from the user.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        progressBar.setProgress(progress);
    }

    public long getProgress() {
        return seekBar.getProgress();
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
        if (seekable) {
            seekBar.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }
        else {
            seekBar.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        }
    }

    public int getMaxMs() {
        return seekBar.getMax();
    }

    /**
     * Uses the available position while it is below max, otherwise max minus the live offset, and
     * never goes below 0. For example, max 500 with everything available gives 500 - 1000, which
     * is clamped to 0.
     */
    public long getSecureMediaDurationForSeeking() {
        long duration;
        if (seekBar.getSecondaryProgress() < seekBar.getMax()) {
            duration = seekBar.getSecondaryProgress();
        } else {
            duration = seekBar.getMax() - LIVE_EDGE_OFFSET_MS;
        }
        if (duration < 0L) duration = 0;
        return duration;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posted so that it runs after this layout pass, when the children's measured widths are
        // available.
        currentIndicator.post(new Runnable() {
            @Override
            public void run() {
                positionLiveIndicator();
                alignCurrentIndicator();
            }
        });
    }

    /**
     * Centres the label on the progress position and keeps it within the bar's padding. For
     * example, with a width of 800, padding of 20 on each side and a 100-wide label, progress 0
     * gives -30, which is raised to 20. Full progress gives 730, which is capped at 680. Layout
     * params are set only on change, which avoids a layout request on every call.
     */
    private void alignCurrentIndicator() {
        int width = currentIndicator.getWidth();
        if (width <= 0 || getWidth() <= 0) return;

        int left = (int) getProgressExactCenterX() - (width / 2);

        int maxLeft = getWidth() - getPaddingRight() - width;
        left = left <= getPaddingLeft() ? getPaddingLeft() : (left > maxLeft ? maxLeft : left);

        RelativeLayout.LayoutParams lp = (LayoutParams) currentIndicator.getLayoutParams();

        if (lp.leftMargin != left) {
            lp.leftMargin = left;
            currentIndicator.setLayoutParams(lp);
            currentIndicator.requestLayout();
        }
    }

    private void updateLiveIndicator() {
        if (shouldShowLiveIndicator()) {
            applyLiveIndicatorState(true);

            // The color depends on whether the dragged thumb has reached the label's threshold.
            int color = ContextCompat.getColor(getContext(), isNearLiveEdge() ? R.color.core_ui_color_red : R.color.core_ui_color_white);
            liveIndicator.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        } else {
            applyLiveIndicatorState(false);
        }
    }

    /**
     * Behind live means progress is below a positive secondary progress. At live means secondary
     * has reached max, which always hides the label. While dragging, a label that is already
     * visible stays up even when the thumb reaches secondary and behindLive turns false.
     */
    private boolean shouldShowLiveIndicator() {
        if (!liveIndicatorEnabled) return false;

        boolean behindLive = seekBar.getProgress() < seekBar.getSecondaryProgress()
                && seekBar.getSecondaryProgress() > 0;


        boolean atLive = seekBar.getSecondaryProgress() > 0 && seekBar.getSecondaryProgress() >= seekBar.getMax();


        // show indicator until we catch again player live time
        return !atLive && (behindLive || (tracking && liveIndicator.getVisibility() == View.VISIBLE));
    }


    private void applyLiveIndicatorState(boolean shouldShowLiveIndicator) {
        if (!shouldShowLiveIndicator) {
            liveIndicator.setVisibility(INVISIBLE);
        } else {
            positionLiveIndicator();
        }
    }

    /**
     * Example: a seek bar measured at 1000 with padding 20 gives a track of 960; secondary 30000
     * of max 60000 puts the label at 20 + 480 = 500. With an 80-wide label the cap is 900, so 500
     * stands, and the threshold is (500 - 20) * 60000 / 960 = 30000. Long arithmetic keeps the
     * width-times-progress product from overflowing int.
     */
    private void positionLiveIndicator() {
        if (shouldShowLiveIndicator()) {
            liveIndicator.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (LayoutParams) liveIndicator.getLayoutParams();

            long paddingLeft = seekBar.getPaddingLeft();
            long measureWidth = seekBar.getMeasuredWidth() - paddingLeft - seekBar.getPaddingRight();
            long rightMargin = paddingLeft + measureWidth - liveIndicator.getMeasuredWidth();

            long newLeftMargin = Math.min(paddingLeft + (measureWidth * seekBar.getSecondaryProgress() / seekBar.getMax()), rightMargin);

            if (newLeftMargin != lp.leftMargin) {
                lp.leftMargin = (int) newLeftMargin;
                liveIndicator.setLayoutParams(lp);
            }

            // When the label is capped at the right end, the threshold becomes lower than
            // secondary progress.
            if (measureWidth != 0) {
                liveIndicatorThreshold = (((lp.leftMargin - paddingLeft) * seekBar.getMax()) / measureWidth);
            }
        } else {
            liveIndicator.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only true while dragging and once a threshold has been computed.
     */
    private boolean isNearLiveEdge() {
        return tracking && seekBar.getProgress() >= liveIndicatorThreshold && liveIndicatorThreshold > 0;
    }
    //endregion

    //region Custom progressbar algorithm
    public long getProgressExactCenterX() {
        // The spread uses this layout's width minus the visible bar's padding, and the left offset
        // uses that padding too.
        View objView = getProgressView();
        int voffset = getWidth() - objView.getPaddingLeft() - objView.getPaddingRight();
        float per = (float) getProgress() / (float) getMaxMs();
        long left = getPaddingLeft() + (int) (voffset * per);
        return left;
    }

    /**
     * Returns the visible bar's padding instead of this layout's, so label alignment measures
     * along the bar's track.
     */
    @Override
    public int getPaddingLeft() {
        return getProgressView().getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return getProgressView().getPaddingRight();
    }

    /**
     * Picks whichever bar setSeekable made visible.
     */
    private View getProgressView() {
        View view = progressBar;
        if (seekable) {
            view = seekBar;
        }
        return view;
    }
    //endregion
}
