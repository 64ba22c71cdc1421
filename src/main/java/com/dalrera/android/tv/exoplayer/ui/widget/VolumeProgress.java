/*
 * Volume bar built on SeekBarBase. Its maximum is the music stream's maximum volume from
 * AudioManager and its progress color comes from a resource. Each volume update switches the icon
 * between the mute image and the normal speaker image.
 */
package com.dalrera.android.tv.exoplayer.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.welvelia.android.sfrplay.R;

public class VolumeProgress extends SeekBarBase {

    public VolumeProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeProgress(Context context) {
        this(context, null);
    }

    public VolumeProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // getSystemService can return null, and in that case setMax is skipped and the maximum
        // stays unchanged.
        if (manager != null) {
            setMax(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }

        setProgressColor(ContextCompat.getColor(context, R.color.media_player_volume_color_bar));
    }

    @Override
    public void setVolumeLevel(int level, boolean isMuted) {
        super.setVolumeLevel(level, isMuted);

        // Only a level of 0 clears the message and shows the mute icon. The isMuted flag takes no
        // part in choosing the icon here.
        if (level == 0) {
            setMessage("", false);
            iconView.setImageResource(R.drawable.player_ui_ic_control_volume_mute);
        } else {
            iconView.setImageResource(R.drawable.player_ui_ic_control_volume);
        }
    }

}
