/*
 * Wraps one shared ExoMediaPlayer behind the PlaybackSession interface. getOrCreate builds a
 * process-wide instance lazily under a lock on the ExoMediaPlayer class. It returns that same
 * facade until release clears it under the same lock. The creation helpers gather settings and
 * services from the application context. The constructor wires a PlaybackConfig holding the
 * providers into the player, and most session calls forward straight to the player. Session
 * listeners are wrapped in adapters that translate player states and error types. loadContent asks
 * the license provider for a playback before loading it.
 */
package app.playback.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.SurfaceHolder;
import android.view.View;

import app.player.Player;
import app.player.PlaybackPosition;
import app.player2.AbstractPlayer;
import app.player2.ExoMediaPlayer;
import app.player2.PlayerSettings;
import app.player2.session.PlaybackSession;
import app.tv.connection.TvSession;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.media.MediaInfo;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.LicenseProvider;
import com.dalrera.android.tv.v2.provider.MissingClassException;
import com.dalrera.android.tv.v2.provider.StreamProvider;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.HashMap;
import java.util.List;

/**
 * This class provides a facade on player to simplify its configuration.
 */
@Deprecated
public class PlayerFacade implements PlaybackSession {

    @NonNull
    private ApplicationProvider playbackProvider;
    @NonNull
    private EventLogger analyticsProvider;
    @NonNull
    private ErrorReporter contentProvider;
    @NonNull
    private LicenseProvider drmProvider;
    @NonNull
    private StreamProvider sessionProvider;
    @Nullable
    private IContinueWatchingProvider continueWatchingProvider;

    /**
     * Read by getInstance without locking. Because it is volatile, a facade published inside the
     * lock is seen fully by other threads.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable
    private static volatile PlayerFacade instance;

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PlayerFacade.class);
    private Player player;
    private PlaybackConfig playbackConfig;

    protected PlayerFacade(@NonNull Context context, @NonNull Handler eventHandler, @Nullable PlayerSettings config, boolean rendering, boolean ended,
                           @NonNull ApplicationProvider playbackProvider, @NonNull EventLogger analyticsProvider,
                           @NonNull ErrorReporter contentProvider, @NonNull LicenseProvider drmProvider,
                           @NonNull StreamProvider sessionProvider, @Nullable IContinueWatchingProvider continueWatchingProvider) {

        this.playbackProvider = playbackProvider;
        this.analyticsProvider = analyticsProvider;
        this.contentProvider = contentProvider;
        this.drmProvider = drmProvider;
        this.sessionProvider = sessionProvider;
        this.continueWatchingProvider = continueWatchingProvider;
        // The config is built first because the player takes it at construction. The player gets
        // the application context, so the long-lived player does not keep a shorter-lived context.
        this.playbackConfig = new PlaybackConfig(config, rendering, ended, playbackProvider,
                analyticsProvider, contentProvider, drmProvider, sessionProvider, continueWatchingProvider);
        this.player = new ExoMediaPlayer(context.getApplicationContext(), eventHandler, playbackConfig);
    }

    /**
     * Obtain a reference to the facade.
     * If no version is created, this call will return a null reference
     *
     * @return facade instance or null if not created
     */
    @Nullable
    public static PlayerFacade getInstance() {
        return instance;
    }

    /**
     * Create a player facade with default parameters.
     */
    @Deprecated
    @NonNull
    public static PlayerFacade create(@NonNull Context context, @NonNull Handler handler) {
        // Both option flags default to false.
        return createWithOptions(context, handler, false, false);
    }

    /**
     * Create the player facade by including user options.
     */
    @Deprecated
    @NonNull
    public static PlayerFacade createWithOptions(@NonNull Context context, @NonNull Handler handler, boolean playing, boolean video) {
        // The application context must be a TvSession, or the cast throws ClassCastException.
        TvSession application = (TvSession) context.getApplicationContext();

        PlayerSettings config;

        try {
            config = application.getManager(PlayerSettings.class);
        } catch (MissingClassException error) {
            // Back to default configuration
            config = new PlayerSettings();
        }


        // All services are looked up on every call, even when an instance already exists and the
        // results go unused. The playing and video flags become the facade's rendering and ended
        // flags.
        return getOrCreate(context, handler, config, playing, video, application.getService(ApplicationProvider.class),
                application.getService(EventLogger.class), application.getService(ErrorReporter.class),
                application.getService(LicenseProvider.class), application.getService(StreamProvider.class),
                application.getService(IContinueWatchingProvider.class));
    }

    /**
     * Return an existing instance if it has been created or initialize it.
     *
     * @return an instance
     */
    @NonNull
    public static PlayerFacade getOrCreate(@NonNull Context context, @NonNull Handler handler, @NonNull PlayerSettings config, boolean playing, boolean video,
                                           @NonNull ApplicationProvider playbackProvider, @NonNull EventLogger analyticsProvider, @NonNull ErrorReporter contentProvider,
                                           @NonNull LicenseProvider drmProvider, @NonNull StreamProvider sessionProvider, @Nullable IContinueWatchingProvider continueWatchingProvider) {
        // The field is read before locking and again inside the lock, and the result is returned from inside the lock.
        // Settings passed to a later call are ignored once an instance exists.
        PlayerFacade random = instance;
        // Locks on the same monitor as release, so creation and release cannot interleave.
        synchronized (ExoMediaPlayer.class) {
            random = instance;
            if (random == null) {
                instance = random = new PlayerFacade(context, handler, config, playing, video,
                        playbackProvider, analyticsProvider, contentProvider, drmProvider,
                        sessionProvider, continueWatchingProvider);
            }
            return random;
        }
    }

    /**
     * Add a listener to track player event.
     *
     * @param listener
     */
    public void addEventListener(@NonNull ExoMediaPlayer.ExoPlayerListener listener) {
        ((ExoMediaPlayer) player).addPlayerListener(listener);
    }

    /**
     * Remove a previously added event listener.
     *
     * @param listener
     */
    public void removeEventListener(@NonNull ExoMediaPlayer.ExoPlayerListener listener) {
        ((ExoMediaPlayer) player).removePlayerListener(listener);
    }

    /**
     * Access the player object.
     */
    @Deprecated
    public SimpleExoPlayer getExoPlayer() {
        // The cast holds because the constructor always creates an ExoMediaPlayer.
        return ((ExoMediaPlayer) player).getExoPlayer();
    }

    public AbstractPlayer getTracker() {
        // Returns the PlaybackConfig built in the constructor, typed as its base class.
        return playbackConfig;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    @Deprecated
    public void setVideoSurfaceHolder(@NonNull SurfaceHolder surfaceHolder) {

    }

    @Override
    public void setView(@NonNull View view) {
        player.setView(view);
    }

    @Override
    @Deprecated
    public void detachView(@NonNull View view){}

    @Override
    @Deprecated
    public void setContentType(Playback.ContentType type){}

    public void release() {
        // Releases the player and clears the shared instance, so the next getOrCreate builds a new
        // facade. A second call finds instance null and does nothing.
        synchronized (ExoMediaPlayer.class) {
            if (instance != null) {
                player.release();
                instance = null;
            }
        }
    }

    @Override
    @Deprecated
    public void stopContent(Playback.ContentType type){
        // Releases the player whatever type is given. Unlike release, it keeps the shared
        // instance.
        player.release();
    }

    @Override
    public void stop() {
        // Stopping releases the player but keeps this facade as the shared instance.
        player.release();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void play() {
        player.play();
    }

    /**
     * Retry in the same conditions the last playback.
     */
    @Override
    public void retry() {
        player.retry();
    }

    @Override
    public void seekTo(long timeMs) {
        player.seekTo(timeMs);
    }

    @Override
    public void setTimeout(long timeMs) {
        player.setTimeout(timeMs);
    }

    @Override
    public void setSubtitleTrack(int index) {
        player.setSubtitleTrack(index);
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void setBitrate(int qualityIndex) {
        player.setBitrate(qualityIndex);
    }

    @Override
    @Deprecated
    public void setTrack(int trackIndex) {

    }

    @Override
    public void removeListener(Listener listener){
        // Looks up the adapter created in addListener, and a listener never added is ignored. The
        // map entry is kept, so adding the listener again reuses the same adapter.
        PlayerListenerAdapter adapter = listenerMap.get(listener);
        if(adapter != null){
            player.removeListener(adapter);
        }
    }

    /**
     * Holds one adapter per session listener, so the adapter given to the player can be found
     * again for removal.
     */
    HashMap<Listener, PlayerListenerAdapter> listenerMap = new HashMap<>();

    @Override
    public void addListener(Listener listener) {

        PlayerListenerAdapter adapter = listenerMap.get(listener);
        if (adapter == null){
            adapter = new PlayerListenerAdapter(listener);
            listenerMap.put(listener, adapter);
        }
        // The adapter is handed to the player on every call, including repeat calls for the same
        // listener.
        player.addListener(adapter);
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferPercentage();
    }

    @Override
    public VIDEO_PIXEL_QUALITY getQuality() {
        return player.getQuality();
    }

    @Override
    public List<VIDEO_PIXEL_QUALITY> getAvailableQualities() {
        return player.getAvailableQualities();
    }

    @Override
    public void setQuality(VIDEO_PIXEL_QUALITY quality) {
        player.setQuality(quality);
    }

    @Override
    public void load(@NonNull Playback playback) {
        // Loads with eof set to false.
        player.load(playback, false);
    }

    @Override
    public void load(@NonNull Playback playback, boolean eof) {
            player.load(playback, eof);
    }

    @Override
    public PlaybackPosition getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public Playback getCurrentContent() {
        return player.getCurrentContent();
    }

    @Override
    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    @Override
    @Nullable
    public MediaInfo getCurrentMedia() {
        return player.getCurrentMedia();
    }

    @Override
    public VIDEO_PIXEL_QUALITY getMaxQuality() {
        return player.getMaxQuality();
    }

    @Override
    public boolean isLive() {
        return player.isLive();
    }

    @Override
    public boolean isPlayingAd() {
        return player.isPlayingAd();
    }

    @Override
    public void loadContent(@NonNull Content item) {
        // The item's index is captured once before the request. It is used both to pick the audio
        // track and to route errors.
        int id = player.indexOf(item);

        LicenseProvider.LicenseListener listener = new LicenseProvider.LicenseListener() {
            @Override
            public void onPlayback(Content content, StreamProvider.StreamType type, Playback playback) {
                // The resolved playback is loaded with eof true, then the audio track at the
                // item's index is selected.
                player.load(playback, true);
                player.selectAudioTrack(id);
            }

            @Override
            public void onException(Content content, StreamProvider.StreamType type, String playback, Exception error) {
                // Every failure path reports to the player under the same index. Failures without
                // an exception are wrapped in an Exception whose message is the given string or
                // the TvError message.
                player.notifyError(id, error);
            }


            @Override
            public void onFailure(Content content, StreamProvider.StreamType type, String playback) {
                player.notifyError(id, new Exception(playback));
            }

            @Override
            public void onTvError(Content content, StreamProvider.StreamType type, TvError error) {
                player.notifyError(id, new Exception(error.getMessage()));
            }
        };
        // Requests a DASH-capable stream for the item. Loading happens only through the callbacks
        // above.
        drmProvider.requestPlayback(item, StreamProvider.StreamType.DASH_SUPPORTED, listener);
    }

    @Override
    public void setMediaSession(MediaSessionCompat session) {
        player.setMediaSession(session);
    }

    /**
     * Adapts a session Listener to the player's listener interface. Progress passes through
     * unchanged.
     */
    public static class PlayerListenerAdapter implements Player.PlayerListener {

        Listener listener;

        public PlayerListenerAdapter(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onProgress(int videoPositionMs, int videoDurationMs, float videoBuffer) {
            listener.onProgress(videoPositionMs, videoDurationMs, videoBuffer);
        }

        @Override
        public void onStateChanged(Player.PlayerState state) {
            // Only READY, BUFFERING and ENDED are forwarded, and any other player state is
            // dropped.
            switch (state) {
                case READY:
                    listener.onStateChanged(State.READY);
                    break;
                case BUFFERING:
                    listener.onStateChanged(State.BUFFERING);
                    break;
                case ENDED:
                    listener.onStateChanged(State.ENDED);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Player.PlayerError type, Exception error) {
            // DRM, LOAD and PLAYER map to the error types of the same name, and other types are
            // dropped.
            switch (type) {
                case DRM:
                    listener.onError(Listener.ErrorType.DRM, error);
                    break;
                case LOAD:
                    listener.onError(Listener.ErrorType.LOAD, error);
                    break;
                case PLAYER:
                    listener.onError(Listener.ErrorType.PLAYER, error);
                    break;
                default:
                    break;
            }
        }

    }
}
