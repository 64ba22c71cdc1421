/*
 * Seek-bar variant of SeekBarBase that hides the header and icon views when it is built, and shows
 * a message together with a detail text wrapped in parentheses.
 */
package com.dalrera.android.tv.exoplayer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SeekProgress extends SeekBarBase {

    public SeekProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SeekProgress(Context context) {
        this(context, null);
    }

    public SeekProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Remove these views
        headerView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
    }

    public void showMessageWithDetail(String message, String detail){
        setMessage(message, true);
        // The detail is wrapped in parentheses, so "12:30" becomes "(12:30)", and a null detail
        // gives "(null)".
        setSecondaryMsg(String.format("(%s)", detail));
    }

}
