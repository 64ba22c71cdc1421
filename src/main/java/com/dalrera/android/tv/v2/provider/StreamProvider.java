package com.dalrera.android.tv.v2.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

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
    @UiThread
    LiveData<com.dalrera.android.tv.v2.model.Response2<Playback>> start(Content channel, StreamType streamType);

    // When multiChannel is true, the stream is requested in multi-channel mode.
    @UiThread
    LiveData<com.dalrera.android.tv.v2.model.Response2<Playback>> start(
            Content program,
            StreamType streamType,
            boolean multiChannel);

    // Starts a stream from playbacks that were already resolved.
    @UiThread
    LiveData<com.dalrera.android.tv.v2.model.Response2<Playback>> start(
            @NonNull List<Playback> playbacks,
            StreamType streamType);

    /**
     * Start requested stream for the given channel can for the given time window.
     */
    @UiThread
    LiveData<com.dalrera.android.tv.v2.model.Response2<com.dalrera.android.tv.v2.model.Session2>> start(
            @NonNull Channel channel,
            @NonNull Program program,
            StreamType streamType);

    @WorkerThread
    String getStreamUrl(Playback playback);

    /**
     * Add a stream listener.
     */
    void addListener(Content content, StreamType streamType, StreamListener streamListener);

    // Callbacks for one content and stream type registered through addListener. A stream ends in a
    // playback, an error, a failure or a token.
    interface StreamListener extends EventListener {
        @UiThread
        void onPlayback(Content channelOrMedia, StreamType streamType, Playback playback);

        @UiThread
        void onError(Content channelOrMedia, StreamType streamType, TvError tvError);

        @UiThread
        void onFailure(Content channelOrMedia, StreamType streamType, String providerName,
                       Exception exception);

        @UiThread
        void onToken(Content channelOrMedia, StreamType streamType, String token);
    }

    // Maps a channel to a program. It may return null.
    interface ProgramResolver {
        @Nullable
        @WorkerThread
        Program resolve(Channel channel);
    }

    // State of a live session: its connection state, the error that ended it and its channel.
    interface ConnectionInfo {

        enum ConnectionState {
            STOPPED,
            CONNECTING,
            CONNECTED,
            ABORTED
        }

        ErrorInfo SESSION_REFUSED = new ErrorInfo("session_refused");
        ErrorInfo CONNECTION_FAILED = new ErrorInfo("connection_failed");
        ErrorInfo ACCESS_DENIED = new ErrorInfo("access_denied");

        ConnectionState getState();

        @Nullable
        ErrorInfo getError();

        String getChannelId();

        // What is known of the failure, for error reports.
        default Object getDetails() {
            return getError();
        }

        class ErrorInfo implements java.io.Serializable {

            private final String code;

            public ErrorInfo(String code) {
                this.code = code;
            }

            public String getCode() {
                return code;
            }

            @Override
            public String toString() {
                return code;
            }
        }

        // The session was refused because too many devices are playing.
        class MultipleDevices extends ErrorInfo {

            private final int maxDevices;
            private final List<String> deviceNames;

            public MultipleDevices(int maxDevices, List<String> deviceNames) {
                super("multiple_devices");
                this.maxDevices = maxDevices;
                this.deviceNames = deviceNames;
            }

            public int getMaxDevices() {
                return maxDevices;
            }

            public List<String> getDeviceNames() {
                return deviceNames;
            }
        }
    }

    // Receives the playback address once it is resolved; null when none could be resolved.
    interface UriCallback {
        @UiThread
        void onUri(@Nullable String uri);
    }

    // Chooses the stream variant depending on whether the device supports DASH.
    enum StreamType {
        DASH_SUPPORTED,
        DASH_NOT_SUPPORTED
    }



}
