/*
 * Describes one viewing session: the channel, the program metadata, the Playback to run, a start
 * position, a duration and a replay flag. SessionBuilder writes into a single Session2 instance,
 * and build hands back that same instance; isInitialized asks only for a channel. The playback,
 * position, duration and replay fields are also public, so code can change them without the
 * builder.
 */
package com.dalrera.android.tv.v2.model;

import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Program;

import java.io.Serializable;

/**
 * Definition of a Session
 */
public class Session2 implements Serializable {

    private Channel content;
    private Program metadata;
    public Playback playback;
    public long startPosition;
    public long duration;
    public boolean replay;

    /**
     * @return the content of the session
     */
    public Channel getContent() {
        return content;
    }

    public Program getMetadata() {
        return metadata;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public Playback getPlayback() {
        return playback;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * @return true if is replay session, false otherwise
     */
    public boolean isReplay() {
        return replay;
    }

    /**
     * @return true if the playback of this session is a live restart, false otherwise
     */
    public boolean isLiveRestart() {
        // Reads the live-restart state from the playback's error field, which
        // PlaybackBuilder.withError sets; a session without a playback is never a live restart.
        return playback != null && playback.getError() == Playback.ContentType.LIVE_RESTART;

    }

    public static class SessionBuilder implements Builder<Session2> {

        private Session2 session;

        protected SessionBuilder() {
            this.session = new Session2();
        }

        /**
         * Wraps the given session without copying it, so the with calls change that existing
         * object.
         */
        public SessionBuilder(Session2 session2) {
            this.session = session2;
        }

        public SessionBuilder withContent(Channel content) {
            this.session.content = content;
            return this;
        }

        public SessionBuilder withReplay(boolean replay) {
            this.session.replay = replay;
            return this;
        }

        public SessionBuilder withMetadata(Program metadata) {
            this.session.metadata = metadata;
            return this;
        }

        public SessionBuilder withPlayback(Playback playback) {
            this.session.playback = playback;
            return this;
        }

        public SessionBuilder withDuration(long duration) {
            this.session.duration = duration;
            return this;
        }

        public SessionBuilder withStartPosition(long startPosition) {
            this.session.startPosition = startPosition;
            return this;
        }

        @Override
        public boolean isInitialized() {
            // Only the channel is required; metadata and playback may stay null, and the numeric
            // and boolean fields default to zero and false.
            return session.content != null;
        }

        @Override
        public Session2 build() {
            return this.session;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Session2.class != o.getClass()) return false;

        Session2 session2 = (Session2) o;

        // Compares all six fields; playback equality uses Playback.equals, so two sessions whose
        // playbacks differ only in token or item still match on that field.
        if (content != null ? !content.equals(session2.content) : session2.content != null)
            return false;
        if (metadata != null ? !metadata.equals(session2.metadata) : session2.metadata != null)
            return false;
        if (playback != null ? !playback.equals(session2.playback) : session2.playback != null)
            return false;
        if (startPosition != session2.startPosition) return false;
        if (duration != session2.duration) return false;
        return replay == session2.replay;
    }

    public static SessionBuilder builder() {
        return new SessionBuilder();
    }

    public static SessionBuilder toBuilder(Session2 session) {
        return new SessionBuilder(session);
    }

    @Override
    public String toString() {
        // Returns a constant, so no session fields show in string output.
        return "hidden";
    }
}
