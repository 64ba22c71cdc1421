package com.dalrera.android.tv.v2.provider;

import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import java.util.EventListener;
import java.util.List;

import com.dalrera.android.tv.v2.model.Playback;

/**
 * Live-session control: a live playback opens a session with the back end, which is then kept
 * verified while it plays; the listener hears each change of its ConnectionInfo. Content to playback
 * resolution is done by {@link LicenseProvider}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public interface StreamProvider extends Provider {

    /**
     * Opens the session of the given playback when it needs one (live channels), after stopping
     * the current one.
     */
    @AnyThread
    void start(Playback playback);

    @AnyThread
    void stop();

    /**
     * View whose message queue runs the session refreshes.
     */
    void setView(@Nullable View view);

    void setListener(StreamListener listener);

    // Receives each change of the session state.
    interface StreamListener extends EventListener {
        @UiThread
        void onStateChanged(ConnectionInfo connection);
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

    // Chooses the stream variant depending on whether the device supports DASH.
    enum StreamType {
        DASH_SUPPORTED,
        DASH_NOT_SUPPORTED
    }



}
