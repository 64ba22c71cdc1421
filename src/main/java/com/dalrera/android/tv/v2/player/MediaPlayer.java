/*
 * Interface a player implementation fulfils for the screens: attach and detach a View, control
 * playback, report state, duration and window, choose video quality, and reach volume and tracks.
 * Callers register PlayerListener instances to hear size, state, error and in-play events, and the
 * nested types carry those callbacks and values.
 */
package com.dalrera.android.tv.v2.player;

import android.view.View;

import com.dalrera.android.tv.v2.model.MediaStream;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;

import java.util.List;

/**
 * Player of the phone version, driven by its player view, controls and cast manager.
 */
public interface MediaPlayer {

    void attachView(View view);

    void detachView(View view);

    void play();

    void pause();

    void stop(MediaStream.StopReason reason);

    /**
     * The position is in milliseconds, the same unit as getDuration.
     */
    void seekTo(long positionMs);

    boolean isPlaying();

    boolean isLive();

    int getPlaybackState();

    /** Duration in ms. */
    int getDuration();

    /**
     * The returned PlaybackWindow's WindowType separates LINEAR from VOD windows, which decides
     * how its start and end times are read.
     */
    PlaybackWindow getWindow();

    VolumeControl getVolumeControl();

    Tracks getTracks();

    List<VIDEO_PIXEL_QUALITY> getQualities();

    /** The quality asked for (may be auto). */
    VIDEO_PIXEL_QUALITY getQuality();

    /** The quality actually playing when auto is asked for. */
    VIDEO_PIXEL_QUALITY getPlayingQuality();

    void setQuality(VIDEO_PIXEL_QUALITY quality);

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);

    enum PlayerState {
        READY,
        BUFFERING,
        ENDED
    }

    interface PlayerListener {

        enum PlayerError {
            PLAYER,
            DRM,
            LOAD
        }

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onPlayerStateChanged(PlayerState state);

        /**
         * The PlayerError value names the failing stage (player, DRM or load) and the exception
         * gives the detail.
         */
        void onPlayerError(PlayerError error, Exception e);

        void onPlayerEvent(PlayerEvent playerEvent);
    }

    /**
     * Event sent while playing, such as a subtitle cue.
     */
    class PlayerEvent {

        /**
         * Final and set only by the constructor, so an event cannot change after it is created.
         */
        private final String text;

        public PlayerEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    interface VolumeControl {

        int getVolume();

        int getMaxVolume();

        void setVolume(int volume);
    }

    /**
     * Audio and subtitle tracks, named by language code.
     */
    interface Tracks {

        String[] getAudioTracks();

        String getAudioTrack();

        void setAudioTrack(String code);

        String[] getSubtitleTracks();

        String getSubtitleTrack();

        /** A null code turns subtitles off. */
        void setSubtitleTrack(String code);
    }
}
