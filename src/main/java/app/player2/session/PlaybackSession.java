/*
 * Contract between the screens and the player. A screen gives it a View, loads a Playback or
 * Content, and drives it with play, pause, seekTo and the track and quality setters. It hears back
 * through Listener: progress as millisecond ints with a float buffer value, a State on each
 * change, and an ErrorType with its exception.
 */
package app.player2.session;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.SurfaceHolder;
import android.view.View;

import app.player.PlaybackPosition;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.media.MediaInfo;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;

import java.util.EventListener;
import java.util.List;

/**
 * The playback session the screens drive: content loading, transport controls, tracks and
 * qualities, with state, progress and error callbacks.
 */
public interface PlaybackSession {

    /**
     * Extends java.util.EventListener, a marker interface with no methods of its own.
     */
    interface Listener extends EventListener {

        enum ErrorType {
            DRM,
            LOAD,
            PLAYER
        }

        void onProgress(int videoPositionMs, int videoDurationMs, float videoBuffer);

        void onStateChanged(State state);

        void onError(ErrorType type, Exception error);
    }

    /**
     * Only three states are reported; there is no separate value for paused or idle.
     */
    enum State {
        READY,
        BUFFERING,
        ENDED
    }

    /**
     * Deprecated, as are detachView, stopContent, setContentType and setTrack; setView, stop and
     * the quality setters remain.
     */
    @Deprecated
    void setVideoSurfaceHolder(@NonNull SurfaceHolder surfaceHolder);

    void setView(@NonNull View view);

    @Deprecated
    void detachView(@NonNull View view);

    @Deprecated
    void stopContent(Playback.ContentType type);

    @Deprecated
    void setContentType(Playback.ContentType type);

    void stop();

    void pause();

    void play();

    void retry();

    void seekTo(long timeMs);

    void setTimeout(long timeMs);

    void setSubtitleTrack(int index);

    void setVolume(float volume);

    void setBitrate(int qualityIndex);

    @Deprecated
    void setTrack(int trackIndex);

    void removeListener(Listener listener);

    void addListener(Listener listener);

    int getBufferPercentage();

    VIDEO_PIXEL_QUALITY getQuality();

    List<VIDEO_PIXEL_QUALITY> getAvailableQualities();

    void setQuality(VIDEO_PIXEL_QUALITY quality);

    void load(@NonNull Playback playback);

    void load(@NonNull Playback playback, boolean eof);

    PlaybackPosition getCurrentPosition();

    Playback getCurrentContent();

    int getPlaybackState();

    /**
     * May return null, so callers check the result before use.
     */
    @Nullable
    MediaInfo getCurrentMedia();

    VIDEO_PIXEL_QUALITY getMaxQuality();

    boolean isLive();

    boolean isPlayingAd();

    void loadContent(@NonNull Content item);

    void setMediaSession(MediaSessionCompat session);
}
