/*
 * Contract for a player that is attached to a View, plays a Playback, stops, and reports its state
 * to registered StateListeners. Every method is annotated AnyThread, so callers may invoke it from
 * any thread. Each state change arrives as a Status giving a State, a message and, when there is
 * one, a Reason. Reasons are either the shared constants declared in Status or, for too many
 * connected devices, a MultipleDevices object carrying the session id and device list.
 */
package com.dalrera.android.tv.v2.provider;

import android.view.View;

import java.util.EventListener;
import java.util.List;

import com.dalrera.android.tv.v2.model.Playback;

@SuppressWarnings("unused")
public interface PlayerProvider extends Provider {

    @android.support.annotation.AnyThread
    void attach(View view);

    @android.support.annotation.AnyThread
    void play(Playback playback);

    @android.support.annotation.AnyThread
    void stop();

    @android.support.annotation.AnyThread
    void addListener(StateListener listener);

    @android.support.annotation.AnyThread
    void removeListener(StateListener listener);

    interface StateListener extends EventListener {
        void onStatus(Status status);
    }

    interface Status {

        enum State {
            CONNECTING,
            CONNECTED,
            ABORTED,
            STOPPED
        }

        enum ReasonType {
            CONNECT_FAILURE,
            CONNECT_MAX_RETRY,
            MULTIPLE_CONNECTED_DEVICE,
            PASSWORD_CHANGED
        }

        State getState();

        String getMessage();

        Reason getReason();

        /**
         * Its constructor is private, so outside code cannot create a Reason; only the constants
         * below and MultipleDevices, nested in the same interface, can. Compare reasons through
         * getType.
         */
        class Reason {

            private Reason(ReasonType type) {
                this.type = type;
            }

            ReasonType type;

            public ReasonType getType() {
                return type;
            }

            /**
             * Returns a fixed text, so logging a Reason shows neither its type nor, in
             * MultipleDevices, the session or device list.
             */
            @Override
            public String toString() {
                return "hidden";
            }
        }

        /**
         * Built per event rather than shared, because each one carries its own session id and
         * device names; MULTIPLE_CONNECTED_DEVICE therefore has no constant below.
         */
        class MultipleDevices extends Reason {

            private long sessionId;
            private List<String> devices;

            public MultipleDevices(
                    long sessionId,
                    List<String> devices) {
                super(ReasonType.MULTIPLE_CONNECTED_DEVICE);
                this.sessionId = sessionId;
                this.devices = devices;
            }

            public List<String> getDevices() {
                return devices;
            }

            public long getSessionId() {
                return sessionId;
            }

            @Override
            public String toString() {
                return "hidden";
            }
        }

        /**
         * Interface fields are implicitly public static final, so these three instances are shared
         * by every Status that reports the same reason.
         */
        Reason CONNECT_FAILURE = new Reason(ReasonType.CONNECT_FAILURE);
        Reason CONNECT_MAX_RETRY = new Reason(ReasonType.CONNECT_MAX_RETRY);
        Reason PASSWORD_CHANGED = new Reason(ReasonType.PASSWORD_CHANGED);

    }

}
