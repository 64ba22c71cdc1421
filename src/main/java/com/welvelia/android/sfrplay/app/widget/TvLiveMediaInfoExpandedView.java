/*
 * Shows a live channel's logo and title together with the current program's title, duration and
 * type, plus a more button that forwards clicks to a soft-referenced listener. Callers fill the
 * text fields and toggle each element through paired setters and visibility queries. Two flags,
 * hasProgram and isAnimated, decide the more button together: it is shown only when a program
 * exists and no animation is running, and setting either flag recomputes it from both.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvelia.android.sfrplay.R;

import java.lang.ref.SoftReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TvLiveMediaInfoExpandedView extends LinearLayout {

    private static final Logger LOGGER = LoggerFactory.getLogger(TvLiveMediaInfoExpandedView.class);

    /**
     * View components
     */
    //////////////////
    private ImageView channelImage;
    private TextView channelTitle;
    private TextView programTitle;
    private TextView programDuration;
    private TextView programType;
    private TextView separator;
    private ImageView moreButton;

    @Nullable
    private SoftReference<OnTvLiveMediaInfoExpandedClickListener> listenerRef;

    /**
     * Both are false at construction, so the more button keeps its inflated visibility until one
     * of the flag setters runs.
     */
    private boolean hasProgram;
    private boolean isAnimated;

    //-- CONSTRUCTOR
    ///////////////////

    public TvLiveMediaInfoExpandedView(Context context) {
        this(context, null);
    }

    public TvLiveMediaInfoExpandedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvLiveMediaInfoExpandedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Initialize main view
     */
    private void initViews() {
        inflate(getContext(), R.layout.tv_live_media_info_expanded_view, this);
        // Channel
        channelImage = (ImageView) findViewById(R.id.live_current_media_channel_image);
        channelTitle = (TextView) findViewById(R.id.live_current_media_channel_title);
        // Program
        programTitle = (TextView) findViewById(R.id.live_current_media_title);
        programDuration = (TextView) findViewById(R.id.live_current_media_duration);
        programType = (TextView) findViewById(R.id.live_current_media_program_type);
        separator = (TextView) findViewById(R.id.live_current_media_separator);
        // The separator text is set in code, while whether it shows is driven by the duration and
        // type visibility setters.
        separator.setText("|");
        // More button
        moreButton = (ImageView) findViewById(R.id.live_current_media_more);
        moreButton.setOnClickListener(view -> {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onMoreClick();
            }
        });
    }

    //-- PUBLIC INTERFACE
    //////////////////

    public void setCurrentChannelIcon(Object object) {
        // The model is passed straight to Glide, so any source Glide accepts can be used; loading
        // is asynchronous and bound to this view's context.
        Glide.with(this.getContext()).load(object).into(channelImage);

    }
    public void setCurrentChannelTitle(String title) {
        channelTitle.setText(title);
    }

    public void setCurrentProgramTitle(String title) {
        programTitle.setText(title);
    }

    public void setCurrentProgramDuration(String duration) {
        programDuration.setText(duration);
    }

    public void setCurrentProgramType(String type) {
        programType.setText(type);
    }

    /**
     * The Boolean is unboxed, so passing null throws; channel elements use GONE and give up their
     * space.
     */
    public void setChannelImageVisible(Boolean visible) {
        this.channelImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChannelTitleVisible(Boolean visible) {
        channelTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgramTitleVisible(Boolean visible) {
        // Program fields use INVISIBLE rather than GONE, so hiding one keeps its space in the
        // layout.
        programTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgramDurationVisible(Boolean visible) {
        programDuration.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // The separator is only ever switched on, and only when both duration and type are
        // visible; hiding either field does not change it. For example, with the type visible,
        // setting the duration visible shows the separator, while setting the duration hidden
        // leaves it as it was.
        if (visible && programType.getVisibility() == View.VISIBLE) {
            separator.setVisibility(VISIBLE);
        }
    }

    public void setProgramTypeVisible(Boolean visible) {
        programType.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible && programDuration.getVisibility() == View.VISIBLE) {
            separator.setVisibility(VISIBLE);
        }
    }

    public void setMoreButtonVisible(Boolean visible) {
        moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isChannelImageVisible() {
        return channelImage.getVisibility() == View.VISIBLE;
    }

    public boolean isChannelTitleVisible() {
        return channelTitle.getVisibility() == View.VISIBLE;
    }

    public boolean isProgramTitleVisible() {
        return programTitle.getVisibility() == View.VISIBLE;
    }

    public boolean isProgramDurationVisible() {
        return programDuration.getVisibility() == View.VISIBLE;
    }

    public boolean isProgramTypeVisible() {
        return programType.getVisibility() == View.VISIBLE;
    }

    /**
     * Set listener for option clicked
     * @param listener listener to add
     */
    public void setOnTvLiveMediaInfoExpandedClickListener(OnTvLiveMediaInfoExpandedClickListener listener) {
        // A null argument is ignored, leaving any earlier listener registered.
        if (listener != null) {
            listenerRef = new SoftReference<>(listener);
        }
    }

    public boolean getHasProgram() {
        return hasProgram;
    }

    public void setHasProgram(boolean hasProgram) {
        this.hasProgram = hasProgram;
        // For example, hasProgram true with isAnimated true hides the button; a later
        // setIsAnimated(false) shows it because hasProgram is still true.
        if (!hasProgram || isAnimated) {
            setMoreButtonVisible(false);
        } else {
            setMoreButtonVisible(true);
        }
    }

    public void setIsAnimated(boolean isAnimated) {
        this.isAnimated = isAnimated;
        if (isAnimated){
            // Sets the visibility directly rather than through setMoreButtonVisible, with the same
            // result: hidden during an animation, and otherwise following hasProgram.
            moreButton.setVisibility(View.GONE);
        }
        else {
            moreButton.setVisibility(hasProgram ? View.VISIBLE : View.GONE);
        }
    }

    //-- INNER CLASSES
    ///////////////////

    /**
     * Options click listener
     */
    public interface OnTvLiveMediaInfoExpandedClickListener {

        void onMoreClick();
    }
}
