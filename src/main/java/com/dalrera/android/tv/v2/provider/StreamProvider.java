package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.f0;
import android.support.annotation.g0;
import android.support.annotation.u0;
import android.support.annotation.w0;

import java.util.EventListener;
import java.util.List;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;

/**
 * Provider to retrieve the stream for either channels or programs.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public interface StreamProvider extends Provider {

    /**
     * Start requested stream for the given channel.
     *
     * @param channel channel to start
     */
    @u0
    LiveData<com.dalrera.android.tv.v2.model.Response<Playback>> start(Content channel, StreamType streamType);

    // When multiChannel is true, the stream is requested in multi-channel mode.
    @u0
    LiveData<com.dalrera.android.tv.v2.model.Response<Playback>> start(
            Content program,
            StreamType streamType,
            boolean multiChannel);

    // Starts a stream from playbacks that were already resolved.
    @u0
    LiveData<com.dalrera.android.tv.v2.model.Response<Playback>> start(
            @f0 List<Playback> playbacks,
            StreamType streamType);

    /**
     * Start requested stream for the given channel can for the given time window.
     */
    @u0
    LiveData<com.dalrera.android.tv.v2.model.Response<com.dalrera.android.tv.v2.model.Session2>> start(
            @f0 Channel channel,
            @f0 Program program,
            StreamType streamType);

    @w0
    String getStreamUrl(Playback playback);

    /**
     * Add a stream listener.
     */
    void addListener(Content content, StreamType streamType, StreamListener streamListener);

    // Callbacks for one content and stream type registered through addListener. A stream ends in a
    // playback, an error, a failure or a token.
    interface StreamListener extends EventListener {
        @u0
        void onPlayback(Content channelOrMedia, StreamType streamType, Playback playback);

        @u0
        void onError(Content channelOrMedia, StreamType streamType, TvError tvError);

        @u0
        void onFailure(Content channelOrMedia, StreamType streamType, String providerName,
                       Exception exception);

        @u0
        void onToken(Content channelOrMedia, StreamType streamType, String token);
    }

    // Maps a channel to a program. It may return null.
    interface ProgramResolver {
        @g0
        @w0
        Program resolve(Channel channel);
    }

    // Chooses the stream variant depending on whether the device supports DASH.
    enum StreamType {
        DASH_SUPPORTED,
        DASH_NOT_SUPPORTED
    }



}
