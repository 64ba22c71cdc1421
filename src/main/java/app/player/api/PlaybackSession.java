package app.player.api;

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
 * <p>
 * Playback interface allowing to interact with a media
 * </p>
 */
@Deprecated
public interface PlaybackSession {

    /**
     * Equals Long.MIN_VALUE + 1, the value ExoPlayer uses for C.TIME_UNSET. Compare with == before
     * any arithmetic, since subtracting from it overflows.
     */
    long UNSET_TIME_US = -9223372036854775807L;

    /**
     * Add a {@link PlayerListener} that will be called during media playback.
     *
     * @param playerListener listener to add
     */
    void addListener(PlayerListener playerListener);

    /**
     * Removes a listener from the playback listeners
     *
     * @param playerListener the listener to remove
     */
    void removeListener(PlayerListener playerListener);

    /**
     * Make player available for media casting or remote control through global media session
     *
     * @param mediaSessionCompat the global media session
     */
    void attachMediaSession(MediaSessionCompat mediaSessionCompat);


    /**
     * Set a {@link Content}
     *
     * @param content the content to play
     */
    void setContent(@NonNull Content content);


    /**
     * Set a {@link Playback}
     *
     * @param playback the playback to play
     *
     */
    void setMediaItem(@NonNull Playback playback);

    /**
     * Set a {@link Playback}
     *
     * @param playback the playback to play
     * @param playNow  true to start the playback as soon as it is ready
     */
    void setMediaItem(@NonNull Playback playback, boolean playNow);

    /**
     * Set the type of content (live or replay) that is going to be provided
     *
     * @param contentType the type of content you are going to play ({@link Playback.ContentType})
     */
    @Deprecated
    void setContentType(Playback.ContentType contentType);

    /**
     * Defines the maxQuality used for media playback
     *
     * @param maxQuality the max quality to be used for adaptation
     */
    void setQuality(VIDEO_PIXEL_QUALITY maxQuality);

    /**
     * Gets the current maximum quality used for playback
     *
     * @return the current value set for maximum quality
     */
    VIDEO_PIXEL_QUALITY getCurrentQuality();

    /**
     * Gets the current maximum quality authorized for playback
     *
     * @return the current maximum quality
     */
    VIDEO_PIXEL_QUALITY getMaxQuality();

    /**
     * Associate a rendering surface to your playback session
     *
     * @param view the view where playback should be rendered
     */
    void attachVideoView(@NonNull View view);

    /**
     * Untie a renderer
     *
     * @param view the view where playback was rendered
     */
    @Deprecated
    void detachVideoView(@NonNull View view);


    void setAudioTrack(int audioTrackIndex);

    int getAudioTrack();

    /**
     * Set a surface holder used to render the video.
     *
     * @param surfaceHolder surfaceHolder
     */
    @Deprecated
    void setVideoSurfaceHolder(@NonNull SurfaceHolder surfaceHolder);


    /**
     * Get list of currently available qualities for the current playback
     *
     * @return list of available qualities
     */
    List<VIDEO_PIXEL_QUALITY> getAvailableQualities();

    /**
     * Set subtitle track
     *
     * @param selected define which track is to be activated
     */
    @Deprecated
    void setSubtitleTrack(int selected);


    /**
     * Get the {@link MediaInfo} for the current / selected subtitle (null if no particular subtitle has been selected)
     *
     * @return {@link MediaInfo}
     */
    @Nullable
    MediaInfo getCurrentSubtitle();

    /**
     * Seeks to a position specified in milliseconds.
     *
     * @param positionMs The seek position.
     */
    void seekTo(long positionMs);

    /**
     * Get the current {@link PlaybackPosition} containing current position and windows
     *
     * @return {@link PlaybackPosition}
     */
    PlaybackPosition getCurrentPosition();

    /**
     * Gets the state that player is currently on.
     *
     * @return the player current state
     */
    int getPlaybackState();

    void play();

    void pause();

    /**
     * Release player and associated resources
     */
    void release();

    /**
     * Get the currently played mediaItem
     *
     * @return null if no playback has been set
     */
    Playback getMediaItem();

    boolean isPlayingAd();

    boolean isLive();

    /**
     * Retry the playback request
     */
    void retry();

    /**
     * Defines speed of playback
     *
     * @param playbackSpeed the playback speed to set
     */

    void setPlaybackSpeed(float playbackSpeed);

    void setVolume(int targetVolume);

    void setTimeShift(long playbackPosition);

    /**
     * Player States for playback.
     */
    @Deprecated
    enum PlayerState {
        /**
         * Player is ready to play.
         */
        READY,
        /**
         * Player is buffering, either initially or on a seek.
         */
        BUFFERING,
        /**
         * Playback has ended.
         */
        ENDED
    }

    /**
     * Immutable: every field is final and there are no setters, so an updated cue needs a new
     * instance.
     */
    @Deprecated
    class TextCue {

        private final CharSequence text;
        /**
         * Positions and size are stored exactly as passed; nothing here clamps or scales them.
         */
        private final float positionX;
        private final float positionY;
        private final float size;
        private final String language;

        /**
         * Argument order is text, x, y, language, size, unlike the field order. positionX,
         * positionY and size are all floats, so a swapped pair still compiles. No argument is
         * checked, and text is kept by reference, so a mutable CharSequence can still change
         * afterwards.
         */
        public TextCue(CharSequence text, float positionX, float positionY, String language, float size) {
            this.text = text;
            this.positionX = positionX;
            this.positionY = positionY;
            this.language = language;
            this.size = size;
        }

        public String getLanguage() {
            return language;
        }

        public float getPositionX() {
            return positionX;
        }

        public float getPositionY() {
            return positionY;
        }

        public float getSize() {
            return size;
        }

        public CharSequence getText() {
            return text;
        }
    }

    /**
     * Generic listener for a media playback operations
     */
    @Deprecated
    interface PlayerListener extends EventListener {

        /**
         * Indicate the kind of error source
         */
        @Deprecated
        enum ErrorSource {
            PLAYER, // Player related error
            DRM, // DRM related error
            LOAD // HTTP request related error
        }

        /**
         * Notify the state of player has changed
         *
         * @param playbackState the new playback state
         */
        void onPlaybackStateChanged(final PlayerState playbackState);

        /**
         * Notify a playback error occurred
         *
         * @param errorSource error source
         * @param error       the error itself
         */
        void onError(ErrorSource errorSource, Exception error);

        /**
         * Called each time there's a change to the size of the video being rendered.
         *
         * @param width                 The width of the video.
         * @param height                The height of the video.
         * @param pixelWidthHeightRatio The width to height ratio of each pixel.
         */
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onCueChanged(TextCue textCue);

    }
}
