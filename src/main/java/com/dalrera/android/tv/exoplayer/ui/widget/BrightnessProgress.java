/*
 * Specialises the shared SeekBarBase widget for brightness feedback by giving it a brightness icon
 * and bar color when it is built; all progress handling comes from the base class.
 */
package com.dalrera.android.tv.exoplayer.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.welvelia.android.sfrplay.R;

public class BrightnessProgress extends SeekBarBase {

    public BrightnessProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessProgress(Context context) {
        this(context, null);
    }

    public BrightnessProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // iconView is inherited from SeekBarBase and has to exist once the super constructor
        // returns, because it is used right after.
        iconView.setImageResource(R.drawable.player_ui_ic_control_brightness);
        setProgressColor(ContextCompat.getColor(context, R.color.media_player_brightness_color_bar));
    }

}
