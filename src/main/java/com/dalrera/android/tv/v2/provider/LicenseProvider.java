/*
 * Declares the playback-resolving calls the player relies on. Most return LiveData of Response2
 * and must be called on the UI thread. requestPlayback answers through a LicenseListener instead,
 * and resolveUrl blocks on a worker thread to build the final address from a Playback that is
 * already resolved.
 */
package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.util.EventListener;
import java.util.List;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.Session2;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.StreamProvider.StreamType;

/**
 * Resolves the playback (stream address and licence token) of a channel, program or media for the
 * player.
 */
public interface LicenseProvider extends Provider {

    /**
     * Restart session of the given program of a channel.
     */
    @UiThread
    LiveData<Response2<Session2>> getLiveSession(@NonNull Channel channel, @NonNull Program program, StreamType streamType);

    /**
     * Returns the Playback wrapped in Response2 as LiveData, and must be called on the UI thread
     * as the annotation requires.
     */
    @UiThread
    LiveData<Response2<Playback>> getPlayback(Content content, StreamType streamType);

    /**
     * When forceRestart is true, a channel is played as a live restart.
     */
    @UiThread
    LiveData<Response2<Playback>> getSecuredPlayback(Content content, StreamType streamType, boolean forceRestart);

    /**
     * Picks one playback from playbacks that were already resolved.
     */
    @UiThread
    LiveData<Response2<Playback>> selectPlayback(@NonNull List<Playback> playbacks, StreamType streamType);

    /**
     * Requests the playback of the given content; the answer comes once through the listener.
     */
    @UiThread
    void requestPlayback(@NonNull Content content, StreamType streamType, @NonNull LicenseListener listener);

    /**
     * Address to open for the given playback, with its access token applied.
     */
    @WorkerThread
    String resolveUrl(@NonNull Playback playback);

    /**
     * A request ends in a playback, an exception, a failure or a TvError.
     */
    interface LicenseListener extends EventListener {
        /**
         * Every callback repeats the content and streamType of its request, so one listener can
         * tell apart the answers to several requests.
         */
        @UiThread
        void onPlayback(Content content, StreamType streamType, Playback playback);

        @UiThread
        void onException(Content content, StreamType streamType, String message, Exception error);

        @UiThread
        void onFailure(Content content, StreamType streamType, String message);

        /**
         * onTvError carries a TvError, the type ErrorReporter stores, whereas onException and
         * onFailure carry a message instead.
         */
        @UiThread
        void onTvError(Content content, StreamType streamType, TvError error);
    }

    // Maps a channel to its current program. It may return null.
    interface ProgramResolver {
        @Nullable
        @WorkerThread
        Program resolve(Channel channel);
    }
}
