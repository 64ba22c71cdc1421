package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.provider.base.DownloadProvider;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;

import java.util.List;

/**
 * Playback control built on DownloadProvider, so starting playback reports the channel programs instead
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
    @WorkerThread
    ChannelPrograms startPlayback(Channel channel, long position, int duration);

    /**
     * Starts live playback
     * @param channel   Content to display
     * @param position  Position
     * @return          Download state
     */
    @NonNull
    @WorkerThread
    ChannelPrograms startLivePlayback(Channel channel, long position, int duration);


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
