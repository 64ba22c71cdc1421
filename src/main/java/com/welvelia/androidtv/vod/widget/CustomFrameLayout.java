/*
 * Adds nothing but the three standard View constructors, each passed straight to
 * BrowseFrameLayout, so the frame can be built in code or inflated from XML with or without a
 * default style.
 */
package com.welvelia.androidtv.vod.widget;

import android.content.Context;
import android.support.v17.leanback.widget.BrowseFrameLayout;
import android.util.AttributeSet;

/**
 * Frame of the on-demand screen whose focus search can be steered by a listener (between the menu
 * and the content below it).
 */
public class CustomFrameLayout extends BrowseFrameLayout {

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
