/*
 * Shows a progress bar with a text label over it, and paints the label in two colours split at the
 * progress cursor: white before it and the theme's download colour after it. updateProgress sets
 * the bar and the text, then installs a horizontal gradient shader on the label's paint. The label
 * has zero width until it has been laid out, so no gradient can be built at first. onLayout
 * therefore calls updateProgress again once the label has a width and no gradient has been drawn
 * yet.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentDetailDownloadProgressBar extends FrameLayout {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ContentDetailDownloadProgressBar.class);

    private ProgressBar progressBar;
    private TextView episodeLabel;
    private int progress = 0;
    private boolean gradientShown = false;
    /**
     * Four stops: white, white, download colour, download colour. Paired with the positions {0, p,
     * p, 1} built in updateProgress, they give a hard colour edge at p instead of a blend.
     */
    private int[] gradientColors;
    private String progressText;

    public ContentDetailDownloadProgressBar(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ContentDetailDownloadProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.download_progress_bar, this);
        progressBar = findViewById(R.id.content_detail_downloading_progress);
        episodeLabel = findViewById(R.id.content_detail_download_episode_label);
        TypedValue tvColorDownload = new TypedValue();
        // With resolveRefs set to true, resourceId holds the colour resource that the theme
        // attribute points to, and ContextCompat.getColor turns it into a colour value below.
        getContext().getTheme().resolveAttribute(R.attr.tvColorDownload, tvColorDownload, true);
        int colorDownload = tvColorDownload.resourceId;
        gradientColors = new int[]{ContextCompat.getColor(getContext(), R.color.core_ui_color_white), ContextCompat.getColor(getContext(), R.color.core_ui_color_white), ContextCompat.getColor(getContext(), colorDownload), ContextCompat.getColor(getContext(), colorDownload)};
    }

    /**
     * Update progress cursor
     */
    public void updateProgress(int progress, String progressText) {
        this.progress = progress;
        this.progressText=progressText;

        // change text and progress value
        progressBar.setProgress(progress);
        episodeLabel.setText(progressText);

        // change color of the text label before and after cursor
        // get the text width
        int textWidth = episodeLabel.getWidth();
        // compute the position of the end of the step done by position relative to Progress max value
        float endProgressValue = progress * textWidth / progressBar.getMax();
        // Stays 0 while the label is unmeasured, which avoids dividing by a zero width. Otherwise
        // it is the cursor as a fraction of the width, for example 60 / 200 = 0.3.
        float position = 0;
        if (textWidth > 0) {
            // ratio of progress cursor relative to text width
            position = endProgressValue / (float) textWidth;
        }
        // color positions
        float[] colorPositions = {0f, position, position, 1f};

        // draw gradient
        if (textWidth > 0) {
            LinearGradient colorGradient = new LinearGradient(0, 0, textWidth, 0, gradientColors, colorPositions, Shader.TileMode.MIRROR);
            episodeLabel.getPaint().setShader(colorGradient);
            gradientShown = true;
        } else {
            // Leaving this false makes onLayout retry the gradient after the next layout pass.
            gradientShown = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // launch gradient for first time if needed at first display
        if (!gradientShown && progress > 0 && episodeLabel.getWidth() > 0) {
            updateProgress(progress, progressText);
        }
    }

    public int getProgressMax() {
        return progressBar.getMax();
    }


}
