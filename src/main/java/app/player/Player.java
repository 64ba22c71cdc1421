package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.media.MediaInfo;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;

import java.util.EventListener;
import java.util.List;

/**
 * Playback control contract; listeners get state, progress and error callbacks.
 */
public interface Player {

    /**
     * Sentinel for an unknown time, one above Long.MIN_VALUE so it never equals it.
     */
    long TIME_UNSET = -9223372036854775807L;

    interface PlayerListener extends EventListener {

        void onStateChanged(PlayerState state);

        /**
         * relativePosition is a fraction of the content rather than a time value.
         */
        void onProgress(int bufferingPercentage, int timeElapsed, float relativePosition);

        void onError(PlayerError error, Exception exception);
    }

    List<VIDEO_PIXEL_QUALITY> getAvailableQualities();

    void setVolume(float volume);

    /**
     * The value is passed straight to the implementation; the parameter name does not describe its
     * unit.
     */
    void setBitrate(int metersPerSeconds);

    void notifyError(int rendererIndex, Exception e);

    void setTimeout(long timeout);

    void setMediaSession(MediaSessionCompat mediaSessionCompat);

    void setView(@NonNull View playerView);

    void addListener(Player.PlayerListener newPlayerListener);

    void removeListener(Player.PlayerListener playerListener);

    /**
     * Set the current {@link Playback}
     * @param playback the playback to set
     * @param autoplay true if the playback must automatically start when it is loaded.
     */
    void load(@NonNull Playback playback, boolean autoplay);

    /**
     * Set the current {@link Playback} and start playing at the given initialPosition
     * @param playback the playback to play
     * @param autoplay true if the playback must automatically start when it is loaded.
     * @param initialPosition the initial position to start playing at
     */
    void load(@NonNull Playback playback, boolean autoplay, long initialPosition);

    /**
     * Register a new {@link PlaybackListener}
     * @param playbackListener the playback listener to register
     */
    void addAnalyticsListener(PlaybackListener playbackListener);

    /**
     * Unregister a {@link PlaybackListener} already registered
     * @param playbackListener the playback listener to unregister
     */
    void removeAnalyticsListener(PlaybackListener playbackListener);

    /**
     * Get the current content
     * @return the current content
     */
    Playback getCurrentContent();

    /**
     * Get the current value of the buffer
     * @return the current value of the buffer in percent
     */
    int getBufferPercentage();

    /**
     * Returns a position whose values can be read in any TimeUnit.
     */
    PlaybackPosition getCurrentPosition();

    int getPlaybackState();

    boolean isLive();

    boolean isPlayingAd();

    void play();

    void pause();

    void seekTo(long position);

    void release();

    /**
     * Returns the index of the given object among the player's tracks as the implementation
     * defines it.
     */
    int indexOf(Object lastManualSub);

    void selectAudioTrack(int i);

    void setSubtitleTrack(int selectedSubtitle);

    @Nullable MediaInfo getCurrentMedia();

    VIDEO_PIXEL_QUALITY getQuality();

    VIDEO_PIXEL_QUALITY getMaxQuality();

    void setQuality(VIDEO_PIXEL_QUALITY quality);

    void retry();

    /**
     * READY, BUFFERING and ENDED are the only states sent to PlayerListener.onStateChanged.
     */
    enum PlayerState {
        READY,
        BUFFERING,
        ENDED
    }

    /**
     * Error category reported alongside the causing exception in onError.
     */
    enum PlayerError {
        PLAYER,
        DRM,
        LOAD,
    }
}
