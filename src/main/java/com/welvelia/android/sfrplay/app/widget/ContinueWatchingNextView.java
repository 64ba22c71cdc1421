/*
 * Shows a "play next" overlay with the next item's title and a circular countdown; when the
 * countdown completes, or the play button is tapped, it asks its listener to play that item and
 * hides itself. startCountdown fills the title and runs a 0 to 100 ValueAnimator that drives the
 * progress bar. Cancel, hide and every visibility change go through hide, which stops the animator
 * and reports onHidden only when the view was actually visible.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrera.android.tv.v2.animation.SimpleAnimatorListener;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.services.ContinueWatchingService;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.utils.ContentFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.SoftReference;

public class ContinueWatchingNextView extends RelativeLayout {

    private static final Logger logger = LoggerFactory.getLogger(ContinueWatchingNextView.class);

    private TextView titleView;
    CircleProgressBar progressBar;

    /**
     * Soft reference: if it is cleared, play requests and hide notifications are silently skipped.
     */
    @Nullable
    private SoftReference<ContinueWatchingNextListener> listener;

    private Content content;
    private ValueAnimator countdownAnimator;

    public void setContinueWatchingNextViewListener(ContinueWatchingNextListener listener){
        if(listener != null)
            this.listener = new SoftReference<ContinueWatchingNextListener>(listener);
    }

    public ContinueWatchingNextView(Context context) {
        this(context, null);
    }

    public ContinueWatchingNextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContinueWatchingNextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.continue_watching_view, this);
        this.setBackgroundResource(R.color.core_ui_color_black);
        titleView = (TextView)findViewById(R.id.continue_watching_next_title);
        View playView = findViewById(R.id.continue_watching_play_btn);
        progressBar = (CircleProgressBar)findViewById(R.id.continue_watching_circle_progress_bar);
        View cancelView = findViewById(R.id.continue_watching_cancel_btn);

        // Play starts the next item at once; the hide that follows cancels the animator, and the
        // cancelled flag then stops a second play request.
        playView.setOnClickListener((v)-> onCountdownFinished());
        cancelView.setOnClickListener((v) -> {

            if (countdownAnimator != null) {
                countdownAnimator.cancel();
                countdownAnimator = null;
            }

            hide();
        });
    }

    /**
     * Ignores a missing next item or a NextItem whose item is null.
     */
    public void showNextItem(ContinueWatchingService.NextItem nextItem, int countdownDuration) {
        if (nextItem == null  || nextItem.item == null) {
            return;
        }

        startCountdown(nextItem.item, countdownDuration);
    }

    public void startCountdown(Content nextItem, int countdownDuration) {

        if(nextItem == null){
            return;
        }

        this.content = nextItem;
        String content = null;

        // Only Programs get a title: the program title, prefixed unless it is a replay, then
        // wrapped in the "next" string resource. Other content leaves the text null, so the title
        // is hidden.
        if (this.content instanceof Program) {
            content = ((Program) this.content).getTitle();

            if (this.content.getType() != Content.ContentType.REPLAY) {
                String prefix = ContentFormatter.formatPrefix(getContext(), this.content);
                if (!TextUtils.isEmpty(prefix)) {
                    content = prefix + " " + content;
                }
            }

            content = getContext().getString(R.string.media_player_continue_watching_next_prefix, content);
        }

        if (TextUtils.isEmpty(content)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(content);
        }

        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(VISIBLE);

        // Cancels a countdown already running so only one animator can finish and trigger
        // playback.
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            countdownAnimator = null;
        }

        countdownAnimator = ValueAnimator.ofInt(0, 100);
        // The duration is in milliseconds, as ValueAnimator expects, and the bar's 0 to 100 range
        // matches the animated values.
        countdownAnimator.setDuration(countdownDuration);
        countdownAnimator.addListener(new SimpleAnimatorListener() {

            // ValueAnimator reports end after a cancel too, so this flag separates natural
            // completion from cancellation; it is reset on start.
            boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    onCountdownFinished();
                }
            }
        });
        countdownAnimator.addUpdateListener(animation -> progressBar.setProgress((int)animation.getAnimatedValue()));
        countdownAnimator.start();
    }

    /**
     * The listener is told before hiding, so onPlayRequested comes before onHidden.
     */
    private void onCountdownFinished() {
        if(listener != null  && listener.get() != null){
            listener.get().onPlayRequested(content);
        }

        hide();
    }

    public void show(){
        // Calls the superclass directly because the overridden setVisibility would send VISIBLE
        // straight back here.
        super.setVisibility(VISIBLE);

    }

    public void hide(){
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            countdownAnimator = null;
        }

        // Reports onHidden only on a real visible-to-gone change, so repeated hide calls notify
        // once.
        if(getVisibility() == VISIBLE) {
            super.setVisibility(GONE);

            if(listener != null  && listener.get() != null){
                listener.get().onHidden();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Every value other than VISIBLE, INVISIBLE included, goes through hide and ends as GONE.
        if (visibility == VISIBLE) {
            show();
        } else {
            hide();
        }
    }

    public interface ContinueWatchingNextListener {
        void onHidden();

        void onPlayRequested(Content content);
    }
}
