/*
 * Shows the same channel and current-program fields as the expanded info view and adds an optional
 * presentation block with a description and a casting list. Layout views are looked up once in
 * initViews. The presentation block may be missing from the layout, so each method that touches it
 * checks for null first. The more button's visibility is derived from hasProgram and isAnimated,
 * recomputed whenever either setter runs, and its clicks go to a soft-referenced listener.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrera.android.tv.v2.model.content.Person;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.bumptech.glide.Glide;
import com.welvelia.android.sfrplay.R;

import java.lang.ref.SoftReference;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TvLiveMediaInfoView extends LinearLayout {

    private static final Logger LOGGER = LoggerFactory.getLogger(TvLiveMediaInfoExpandedView.class);

    /**
     * View components
     */
    //////////////////
    private ImageView channelImage;
    private TextView channelTitle;
    private TextView programTitle;
    private TextView programDuration;
    private ContentDetailPresentationView detailPresentation;
    private TextView programType;
    private TextView separator;
    private ImageView moreButton;

    /**
     * Null until a non-null listener is set; the soft reference lets the listener be collected
     * when nothing else holds it, after which clicks are dropped.
     */
    @Nullable
    private SoftReference<OnTvLiveMediaInfoClickListener> listenerRef;

    private boolean hasProgram;
    private boolean isAnimated;

    //-- CONSTRUCTOR
    ///////////////////

    public TvLiveMediaInfoView(Context context) {
        this(context, null);
    }

    public TvLiveMediaInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvLiveMediaInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Initialize main view
     */
    private void initViews() {
        inflate(getContext(), R.layout.tv_live_media_info_view, this);
        channelImage = (ImageView) findViewById(R.id.live_current_media_channel_image);
        channelTitle = (TextView) findViewById(R.id.live_current_media_channel_title);
        programTitle = (TextView) findViewById(R.id.live_current_media_title);
        programDuration = (TextView) findViewById(R.id.live_current_media_duration);
        programType = (TextView) findViewById(R.id.live_current_media_program_type);
        separator = (TextView) findViewById(R.id.live_current_media_separator);
        separator.setText("|");
        moreButton = (ImageView) findViewById(R.id.live_current_media_more);
        moreButton.setOnClickListener(view -> {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onMoreClick();
            }
        });
        // The presentation view may not exist in this layout. When it does, its download control
        // is hidden once here and is not touched again by this class.
        detailPresentation = (ContentDetailPresentationView) findViewById(R.id.current_program_presentation);
        if (detailPresentation != null) {
            detailPresentation.setDownloadVisible(false);
        }
    }

    //-- PUBLIC INTERFACE
    //////////////////

    public void setCurrentChannelIcon(Object object) {
        // Loads any Glide-accepted model into the channel image asynchronously, tied to this
        // view's context.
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
     * Does nothing without the presentation block. Otherwise content must be non-null and actually
     * a Program, because the credits are read through a cast that throws ClassCastException for
     * any other type. The description is set first, so it is already applied if the cast fails.
     */
    public void setCurrentProgramPresentation(Content content) {
        if (detailPresentation != null) {
            String description = content.getDescription();
            detailPresentation.setContentDetailDescription(description);
            List<Person> castingList = ((Program)content).getCredits();
            detailPresentation.setContentDetailCastingList(castingList);
        }
    }

    /**
     * Unboxes the Boolean, so null throws. Channel elements and the more button use GONE, while
     * program text fields use INVISIBLE to keep their space.
     */
    public void setChannelImageVisible(Boolean visible) {
        this.channelImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setChannelTitleVisible(Boolean visible) {
        channelTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgramTitleVisible(Boolean visible) {
        programTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgramDurationVisible(Boolean visible) {
        programDuration.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Only turns the separator on, and only when duration and type are both visible; hiding
        // either one leaves the separator's visibility unchanged.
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

    public void setDetailPresentationVisible(Boolean visible) {
        // Silently ignored when the layout has no presentation block.
        if (detailPresentation != null) {
            detailPresentation.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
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
    public void setOnTvLiveMediaInfoClickListener(OnTvLiveMediaInfoClickListener listener) {
        // Ignores null, so an earlier listener cannot be cleared this way.
        if (listener != null) {
            listenerRef = new SoftReference<>(listener);
        }
    }

    public void setHasProgram(boolean hasProgram) {
        this.hasProgram = hasProgram;
        // The more button shows only when hasProgram is true and isAnimated is false. For example,
        // setHasProgram(true) during an animation keeps it hidden until setIsAnimated(false) runs.
        if (!hasProgram || isAnimated) {
            setMoreButtonVisible(false);
        } else {
            setMoreButtonVisible(true);
        }
    }

    public boolean getHasProgram() {
        return hasProgram;
    }

    public void setIsAnimated(boolean isAnimated) {
        this.isAnimated = isAnimated;
        // Goes through setMoreButtonVisible, so ending an animation brings the button back exactly
        // when a program is set.
        if (isAnimated){
            setMoreButtonVisible(false);
        }
        else {
            setMoreButtonVisible(hasProgram);
        }
    }

    //-- INNER CLASSES
    ///////////////////

    /**
     * Options click listener
     */
    public interface OnTvLiveMediaInfoClickListener {

        void onMoreClick();
    }
}
