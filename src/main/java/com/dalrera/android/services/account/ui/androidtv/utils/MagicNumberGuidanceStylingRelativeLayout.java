/*
 * Lays out the guidance side of a Leanback guided step, then shifts the guidance container
 * vertically so the title text starts a set percentage of the way down the guided step root. The
 * percentage is read once at construction through loadOffsetPercent and kept in offsetPercent.
 */
package com.dalrera.android.services.account.ui.androidtv.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrera.android.common.account.ui.tv.R;

/**
 * Relative layout that offsets the guidance view by a percentage of the guided step height.
 */
public class MagicNumberGuidanceStylingRelativeLayout extends RelativeLayout {

    private float offsetPercent;

    public MagicNumberGuidanceStylingRelativeLayout(Context context) {
        this(context, null);
    }

    public MagicNumberGuidanceStylingRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicNumberGuidanceStylingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        offsetPercent = loadOffsetPercent(context);
    }

    /**
     * The styled attributes array is obtained and recycled, and the result is 15 whatever the
     * theme holds.
     */
    public static float loadOffsetPercent(Context context) {
        TypedArray typedArraySrc = context.getTheme().obtainStyledAttributes(R.styleable.LeanbackGuidedStepTheme);
        float offsetPercent = 15;
        typedArraySrc.recycle();
        return offsetPercent;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        View guidanceContainer = getRootView().findViewById(R.id.guidance_container);
        View guidedStepRoot = (View) guidanceContainer.getParent();

        TextView titleView = getRootView().findViewById(R.id.guidance_title);
        TextView breadcrumbView = getRootView().findViewById(R.id.guidance_breadcrumb);
        // Percentage of the height of the guidance container's parent; with a 600 px tall root and
        // 15 percent this gives (int)(600 * 15 / 100) = 90 px.
        int margin = (int) ((((float) guidedStepRoot.getMeasuredHeight()) * offsetPercent) / 100F);
        // Applies only when the title is a direct child of this layout; otherwise the container
        // keeps its laid-out position.
        if (titleView != null && titleView.getParent() == this) {
            // Starts from the target margin and subtracts what already lies above the title
            // glyphs. The font's top metric is negative, so adding it takes off the space above
            // the glyphs, and the breadcrumb height, title padding and breadcrumb top take off the
            // rest.
            int marginTop = margin
                    + titleView.getPaint().getFontMetricsInt().top
                    - breadcrumbView.getMeasuredHeight()
                    - titleView.getPaddingTop()
                    - breadcrumbView.getTop();
            // Moves the container by this delta without requesting a new layout.
            guidanceContainer.offsetTopAndBottom(marginTop);
        }
    }
}
