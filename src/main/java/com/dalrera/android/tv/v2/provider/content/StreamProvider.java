package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.w0;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.provider.base.DownloadProvider;

import java.util.List;

/**
 * Playback control built on DownloadProvider, so starting playback reports a DownloadState instead
 * of nothing.
 */
public interface StreamProvider extends DownloadProvider
{
    /**
     * Start playback
     *
     * @param channel  Content to display
     * @param position Position
     */
    @NonNull
    @w0
    DownloadState startPlayback(Channel channel, long position, int duration);

    /**
     * Starts live playback
     * @param channel   Content to display
     * @param position  Position
     * @return          Download state
     */
    @NonNull
    @w0
    DownloadState startLivePlayback(Channel channel, long position, int duration);


    /**
     * Resume playback
     */
    void resume();


    /**
     * Pause playback
     */
    void pause();
    
    /**
     * Returns the channels currently playing
     */
    LiveData<List<Asset>> getPlayingChannels();

    /**
     * Stop playback
     */
    void stopPlayback();
}
