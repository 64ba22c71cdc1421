/*
 * Cast state holder that serves as both CastService and CastProvider. It keeps listener and
 * session lists, the content or channel last asked for, and a changed flag that hasChanged reads
 * only once. startCast records the program and stream and tells listeners the channel id, while
 * cast records a VOD or replay event. Because sessionActive is never set true in this class,
 * isCastingTo and isCastingLive return false and the attach methods only log.
 */
package com.welvelia.android.sfrplay.app.cast;

import com.dalrera.android.tv.exoplayer.ui.DalreraMediaPlayerView;
import com.dalrera.android.tv.v2.model.MediaContent;
import com.dalrera.android.tv.v2.model.Offer;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.ContentEvent;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.player.MediaPlayer;
import com.dalrera.android.tv.v2.provider.CastProvider;
import com.dalrera.android.tv.v2.services.CastService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cast manager of the application. It keeps the state of the cast (session, content being cast,
 * pending channel) and tells its listeners of changes. No cast device can be reached on this
 * machine (the cast framework is a stand-in), so a session is never connected: casts are recorded
 * as pending and nothing is sent to a receiver.
 */
public class CastManager implements CastService, CastProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(CastManager.class);

    /**
     * One empty array shared by both track lists; being zero-length, it can be handed out without
     * a copy.
     */
    private static final String[] NO_TRACKS = new String[0];

    /**
     * Listener for cast changes. Of its callbacks, only onChannelChanged is called by the code
     * here.
     */
    public interface ProviderListener {
        void onTracksChanged();

        void onChannelChanged(String channelId);

        void onSessionStarted();

        void onSessionEnded();
    }

    /** A screen that follows the cast session. */
    public interface CastSession {
    }

    /**
     * Copy-on-write lists let listeners add or remove themselves during the notification loop in
     * startCast without a ConcurrentModificationException.
     */
    private final List<ProviderListener> listeners = new CopyOnWriteArrayList<>();
    private final List<CastSession> sessions = new CopyOnWriteArrayList<>();

    /**
     * Starts empty, and no method here assigns it.
     */
    private String deviceName = "";
    private boolean sessionActive;
    /**
     * Set by startCast and cleared by every hasChanged call, so only the first poll after a change
     * sees true.
     */
    private boolean changed;
    private Program currentProgram;
    private MediaContent currentMediaContent;
    private ContentEvent currentEvent;
    /**
     * Kept across later calls; only a startCast whose media content carries a content overwrites
     * it.
     */
    private String pendingChannelId;

    public void addProviderListener(ProviderListener listener) {
        // Null and duplicates are ignored, so a listener added twice is still notified once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeProviderListener(ProviderListener listener) {
        listeners.remove(listener);
    }

    public void startSession(CastSession castSession) {
        // Null and repeats are ignored; stopSession on an unknown session does nothing.
        if (castSession != null && !sessions.contains(castSession)) {
            sessions.add(castSession);
        }
    }

    public void stopSession(CastSession castSession) {
        sessions.remove(castSession);
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** True when the content with this id is the one being cast. */
    public boolean isCastingTo(String contentUUID) {
        // Compares the id of the event's content. The result is false when no session is active,
        // when cast has not been called, when the event has no content, or when the id is null.
        return sessionActive && currentEvent != null && currentEvent.getContent() != null
                && contentUUID != null && contentUUID.equals(currentEvent.getContent().getId());
    }

    /** True when a live channel is being cast. */
    public boolean isCastingLive() {
        // instanceof is false for null, so a media content without a content counts as not live.
        return sessionActive && currentMediaContent != null && currentMediaContent.getContent() instanceof Channel;
    }

    /** Id of the channel asked for last, from which previous/next are looked up. */
    public String getPendingChannelId() {
        return pendingChannelId;
    }

    public void attach(DalreraMediaPlayerView.ViewType viewType, MediaPlayer mediaPlayer) {
        LOGGER.debug("attach {}: no cast session", viewType);
    }

    public void attachPlayer(MediaPlayer mediaPlayer, DalreraMediaPlayerView controllerView, Offer offer) {
        LOGGER.debug("attachPlayer: no cast session");
    }

    /** Casts a content (VOD, replay) from its position. */
    public void cast(ContentEvent contentEvent) {
        // The event is kept even without a session, since it is what isCastingTo checks.
        currentEvent = contentEvent;
        if (!sessionActive) {
            LOGGER.debug("cast: no cast device connected");
        }
    }

    /** Casts the stream of a live channel with its current program. */
    public void startCast(Program program, MediaContent mediaContent) {
        currentProgram = program;
        currentMediaContent = mediaContent;
        // Marked changed even when mediaContent is null, so pollers see the update either way.
        changed = true;
        // Without a content there is no channel id, so the pending id keeps its old value and
        // listeners are not told.
        if (mediaContent != null && mediaContent.getContent() != null) {
            pendingChannelId = mediaContent.getContent().getId();
            // Listeners run synchronously on the caller's thread, before the log about the missing
            // device.
            for (ProviderListener listener : listeners) {
                listener.onChannelChanged(pendingChannelId);
            }
        }
        if (!sessionActive) {
            LOGGER.debug("startCast: no cast device connected");
        }
    }

    @Override
    public String[] getAudioTracks() {
        return NO_TRACKS;
    }

    @Override
    public String[] getTextTracks() {
        return NO_TRACKS;
    }

    @Override
    public void setCurrentProgram(Program program) {
        // Replaces only the program and does not raise the changed flag.
        this.currentProgram = program;
    }

    @Override
    public boolean hasChanged() {
        // Read and reset: two calls after one startCast return true and then false.
        boolean result = changed;
        changed = false;
        return result;
    }
}
