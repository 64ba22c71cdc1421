/*
 * Callbacks that follow one playback from attach through its state changes to release. Listeners
 * get pushed events such as onProgress and onError, and attach also gives them a PlaybackHandle
 * for pulling a PlaybackProgress snapshot whenever they need one.
 */
package app.player;

import com.dalrera.android.tv.v2.model.Playback;

/**
 * Playback session events, fanned out by CompositePlayerListener to each registered listener.
 */
public interface PlaybackListener {

    /**
     * Gives the progress of the current playback; returns null while there is no player.
     */
    interface PlaybackHandle {
        PlaybackProgress getProgress();
    }

    /**
     * A snapshot of the current playback.
     */
    class PlaybackProgress {
        public Playback playback;
        public long position;
        public long duration;
        public long contentPosition;
        public long contentDuration;
        public String title;
        public String description;
        public String drmType;
        public String streamFormat;
        public String error;
    }

    /**
     * attach is the only call that gives a listener the handle and the Player; the event methods
     * below carry no player reference.
     */
    void attach(PlaybackHandle handle, Player player);

    void onPrepared();

    void onProgress(PlaybackProgress progress);

    void onIdle();

    void onBuffering();

    void onReady();

    void onPause();

    void onPlay();

    void onEnded();

    void onRelease();

    void onSeek(long position);

    void onError(Exception error);

    void onBandwidth(int elapsedMs, long bytesLoaded, long estimatedBitsPerSecond);

    void onBufferPercent(int percent);

    void onVideoSize(int width, int height);

    void onMessage(String message);

    void onLoadingChanged(boolean isLoading);
}
