/*
 * Shows a title, a subtitle and a duration from an inflated layout, with a "|" separator between
 * subtitle and duration. Each setter only reveals its view when given non-empty text and never
 * hides it again, so a view once shown keeps its last text. setSubtitle and setDuration both
 * recompute the separator, so the two can be called in either order; setMainTitle does not touch
 * it.
 */
package com.welvelia.android.sfrplay.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;

public class ContentDetailInfoView extends LinearLayout {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ContentDetailInfoView.class);

    /*
     * IHM
     */

    private TextView mainTitleView;
    private TextView durationView;
    private TextView subtitleView;
    private TextView subtitleSeparatorView;

    public ContentDetailInfoView(Context context) {
        this(context, null);
    }

    public ContentDetailInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentDetailInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.detail_info_view, this);

        mainTitleView = findViewById(R.id.main_title);
        subtitleView = findViewById(R.id.content_detail_info_view_subtitle);
        durationView = findViewById(R.id.content_detail_info_view_duration);
        subtitleSeparatorView = findViewById(R.id.subtitle_separator);
        // The separator text is set here in code, so the layout's own text for this view is always
        // replaced.
        subtitleSeparatorView.setText("|");
    }

    public void setMainTitle(String title) {
        // Null or empty input is ignored: the previous text and visibility are kept.
        if (!TextUtils.isEmpty(title)) {
            mainTitleView.setText(title);
            mainTitleView.setVisibility(VISIBLE);
        }
    }

    public void setSubtitle(String subtitle) {
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(VISIBLE);
        }

        // The separator is shown only when both neighbours are visible. For example,
        // setSubtitle("S1") while the duration is hidden leaves it GONE, and a later
        // setDuration("45 min") turns it VISIBLE.
        subtitleSeparatorView.setVisibility(subtitleView.getVisibility() == VISIBLE && durationView.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    public void setDuration(String durationText) {
        if (!TextUtils.isEmpty(durationText)) {
            durationView.setText(durationText);
            durationView.setVisibility(VISIBLE);
        }

        // This is the same rule as in setSubtitle, so whichever of the two setters runs last
        // decides the separator's visibility.
        subtitleSeparatorView.setVisibility(subtitleView.getVisibility() == VISIBLE && durationView.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }
}
