/*
 * Wraps a SimpleExoPlayer behind the app's Player interface. load builds DRM state, a player and a
 * media source for a Playback, then prepares the player and binds any view set earlier. The
 * eventListener turns player events into state notifications, track lists (qualities, audio and
 * subtitle languages) and low-bandwidth reports. onPlaybackError and handleError count failures
 * and escalate reloads through DRM scheme changes, until a threshold stops and releases
 * everything. playbackTracker, bandwidthMeter and stateNotifier are static, so every instance
 * shares them, and each rebuild in load goes through createPlayer, which first calls release2 on
 * the previous player.
 */
package app.player2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.network2.NetworkUtils;
import app.player.Player;
import app.player.PlaybackListener;
import app.player.PlaybackPosition;
import app.drm.playready.DrmLicenseStore;
import app.player2.drm.OfflineDrmSessionManager;
import app.tv.device.RetryInterceptor;
import app.ui.view.DisplayMetricsUtils;
import app.ui.view.ViewUtils;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.media.MediaInfo;
import com.dalrera.android.tv.v2.model.media.VIDEO_PIXEL_QUALITY;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.EventLogger;

import okhttp3.OkHttpClient;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * An instance holds at most one SimpleExoPlayer at a time in exoPlayer; it is null before the
 * first load and after release2.
 */
@SuppressWarnings("unused")
public class ExoMediaPlayer implements Player {
    private Context appContext;

    /**
     * Handler for DRM session callbacks. initPlayer replaces the one passed to the constructor
     * with a new Handler bound to the calling thread's looper.
     */
    private Handler handler;
    /**
     * Buffer durations for DefaultLoadControl: the player keeps at least 60 s and at most 180 s
     * buffered, starts playback once 2.5 s are buffered, and resumes after a rebuffer once 5 s
     * are.
     */
    @SuppressWarnings("WeakerAccess")
    private static final int MIN_BUFFER_MS = 60000;
    @SuppressWarnings("WeakerAccess")
    private static final int MAX_BUFFER_MS = 180000; // 3 min
    private static final int PLAYBACK_BUFFER_MS = 2500;
    private static final int REBUFFER_BUFFER_MS = 5000;
    /**
     * 64 * 1024 * 1024 = 67,108,864 bytes. With PRIORITIZE_TIME_OVER_SIZE true, the duration
     * thresholds above win when they conflict with this byte target.
     */
    private static final int TARGET_BUFFER_BYTES = 64 * 1024 * 1024;
    /**
     * Passed as minDurationForQualityIncreaseMs of AdaptiveTrackSelection.Factory.
     * BANDWIDTH_FRACTION lets the selector plan with 75% of the bandwidth estimate.
     */
    private static final int RETRY_DELAY_MS = 5000;
    private static final boolean PRIORITIZE_TIME_OVER_SIZE = true;
    private static final float BANDWIDTH_FRACTION = 0.75f;
    /**
     * Error-count thresholds read by handleError. With auto-start, a count of 3 switches reloads
     * to the rendering path and 6 to the ended path; at 8 the player is stopped and released.
     * onPlaybackError lifts errorCount to one of these for some causes so steps are skipped.
     */
    private static final int RETRY_THRESHOLD_LOW = 3;
    private static final int RETRY_THRESHOLD_MID = 6;
    private static final int RETRY_THRESHOLD_HIGH = 8;
    private static final int RETRY_THRESHOLD_NONE = 1;
    /**
     * 5 * 60 * 1000 = 300,000 ms window for buffering timestamps; five buffering events inside it
     * may trigger the low-bandwidth report.
     */
    private static final long BITRATE_WINDOW_MS = 5 * 60 * 1000L;
    /**
     * Lower bound of 10,000 ms for seeks in a dynamic window at least that long; see seekTo.
     */
    private final static int LIVE_EDGE_MS = 10 * 1000;
    private static final Logger LOG = LoggerFactory.getLogger(ExoMediaPlayer.class);

    private DefaultTrackSelector trackSelector;

    private DefaultLoadControl loadControl;

    /**
     * Static, so shared by all instances. initPlayer clears its listeners and adds the current
     * AbstractPlayer's, so a newer instance replaces an older one's listeners.
     */
    private final static CompositePlayerListener playbackTracker = new CompositePlayerListener();

    private @NonNull AbstractPlayer
            abstractPlayer;

    /**
     * Static meter given to every player built here, so its estimate carries across loads; load
     * resets it only for REPLAY content. Its event Handler is created during class initialization,
     * on the thread that first loads this class.
     */
    private static final BandwidthMeter2 bandwidthMeter = new BandwidthMeter2.Builder()
            .addEventListener(new Handler(), playbackTracker.getBandwidthListener())
            .setBitrateEstimate(2000000)
            .setSlidingWindow(2000)
            .build();
    private static final PlaybackStateNotifier stateNotifier = new PlaybackStateNotifier();

    /**
     * Both parameter sets prefer "fra" audio; SD_TRACK_PARAMS also caps video at SD size.
     * initPlayer picks the SD set on small non-TV screens.
     */
    private final static DefaultTrackSelector.Parameters HD_TRACK_PARAMS = new DefaultTrackSelector.Parameters.Builder()
            .setPreferredAudioLanguage("fra")
            .build();
    private final static DefaultTrackSelector.Parameters SD_TRACK_PARAMS = new DefaultTrackSelector.Parameters.Builder()
            .setPreferredAudioLanguage("fra")
            .setMaxVideoSizeSd()
            .build();

    /**
     * PLAYREADY_UUID while abstractPlayer.isEnded(), WIDEVINE_UUID otherwise; setupDrm rebuilds
     * mediaDrm when this no longer fits the flags.
     */
    private UUID drmSchemeUuid;

    /**
     * Last RetryInterceptor built by createHttpDataSourceFactory; the DRM error paths set it to
     * null before forcing a reload.
     */
    private Interceptor httpListener;

    private @Nullable
    SimpleExoPlayer exoPlayer;

    /**
     * Set by load only after createPlayer and set to null by release2, so it is null while
     * createPlayer runs.
     */
    private Playback currentMedia = null;
    private EventLogger eventLogger;
    private DefaultRenderersFactory renderersFactory;

    /**
     * Last quality passed to setQuality while a video renderer had tracks; _auto means no video
     * override.
     */
    private VIDEO_PIXEL_QUALITY currentQuality = VIDEO_PIXEL_QUALITY._auto;
    /**
     * bitrates holds the bitrate of every handled video track and feeds the low-bandwidth check;
     * qualities is what getAvailableQualities returns. onTracksChanged replaces these lists
     * instead of clearing them, so a list handed out earlier keeps its old contents.
     */
    private ArrayList<Integer> bitrates = new ArrayList<>();
    private ArrayList<VIDEO_PIXEL_QUALITY> qualities = new ArrayList<>();
    private MediaSessionCompat mediaSession;
    /**
     * audioLanguage and subtitleLanguage follow the selected tracks. pendingAudioLanguage with
     * restoreAudioLanguage carries the audio choice across a reload of REPLAY or VOD content and
     * is applied in onTracksChanged.
     */
    private String audioLanguage = "";
    private String pendingAudioLanguage = "";
    private boolean restoreAudioLanguage = false;
    private List<String> audioLanguages = new ArrayList<>();
    private String subtitleLanguage = "";
    private List<String> subtitleLanguages = new ArrayList<>();


    /**
     * Set on the first video size report and not reset elsewhere in this class, so
     * selectFrenchTracks runs once per instance.
     */
    private boolean videoSizeKnown = false;
    /**
     * Soft reference so the view can be collected; every reader must handle get() returning null.
     */
    private @Nullable SoftReference<View> viewRef = null;

    /**
     * Set on DRM errors; the next setupDrm clears the stored keys in licenseStore and resets it.
     */
    private boolean drmNeedsRefresh = false;

    /**
     * The media source factories' DRM provider lambdas read this field when invoked, so whatever
     * setupDrm leaves here is what the source uses.
     */
    private DrmSessionManager drmSessionManager = null;
    private DrmLicenseStore licenseStore;
    private PlaybackListener.PlaybackHandle metadataSupplier;
    private @Nullable
    SoftReference<PlayerView> playerView;

    private ExoMediaDrm mediaDrm = null;
    /**
     * Set to the current time by indexOf and to 0 by notifyError.
     */
    private long lastRequestTime = 0L;
    /**
     * Compared with the RETRY_THRESHOLD values in handleError; load keeps it across reloads of the
     * same request, so retries keep adding up.
     */
    private int errorCount = 0;
    /**
     * When above 0, currentPositionMs returns it instead of the player position; seekTo,
     * createPlayer and initPlayer set it to -1.
     */
    private long savedPosition = -1L;
    /**
     * CopyOnWriteArrayList lets onPlayerStateChanged remove stale entries while looping, since its
     * iterator walks a snapshot of the list.
     */
    private final List<Long> recentBufferingTimes = new CopyOnWriteArrayList<>();
    private final List<ExoPlayerListener> playerListeners = new ArrayList<>();

    /**
     * Add a new analytics listener; it is also attached to the exoplayer instance in use, if any.
     *
     * @param eventListener the even listener.
     */
    public void addAnalyticsListener(@NonNull AnalyticsListener eventListener) {
        // Kept in the list so createPlayer attaches it to every later player as well as the
        // current one.
        analyticsListeners.add(eventListener);
        if (null != this.exoPlayer) {
            exoPlayer.addAnalyticsListener(eventListener);
        }
    }

    /**
     * Remove the given analytics listener; it is also detached from the exoplayer instance in use, if any.
     *
     * @param eventListener the event listener to remove.
     */
    public void removeAnalyticsListener(@NonNull AnalyticsListener eventListener) {
        // Removing it from the list also keeps it off players built later.
        analyticsListeners.remove(eventListener);
        if (null != this.exoPlayer) {
            exoPlayer.removeAnalyticsListener(eventListener);
        }
    }

    /**
     * Add a listener notified with the exoplayer instance.
     *
     * @param playerListener the listener.
     */
    public void addPlayerListener(@NonNull ExoPlayerListener playerListener) {
        playerListeners.add(playerListener);
    }

    /**
     * Remove the given listener.
     *
     * @param playerListener the listener to remove.
     */
    public void removePlayerListener(@NonNull ExoPlayerListener playerListener) {
        playerListeners.remove(playerListener);
    }

    /**
     * Notifies the player listeners with the given exoplayer instance.
     *
     * @param exoPlayer the exoplayer instance.
     */
    private void notifyPlayerReady(@NonNull SimpleExoPlayer exoPlayer) {
        // Listeners are called in the order they were added.
        for (ExoPlayerListener playerListener : playerListeners) {
            playerListener.onPlayerReady(exoPlayer);
        }
    }


    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();

    /**
     * Registered on each player by createPlayer and removed in release2; its callbacks update this
     * instance's track lists and notify stateNotifier and the AbstractPlayer listeners.
     */
    private final com.google.android.exoplayer2.analytics.AnalyticsListener eventListener = new com.google.android.exoplayer2.analytics.AnalyticsListener() {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onPlayerError(EventTime eventTime, PlaybackException error) {

            // The cast gives onPlaybackError the ExoPlaybackException type and cause accessors it
            // branches on.
            onPlaybackError(eventTime, (ExoPlaybackException) error);

        }

        @Override
        public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
            // Each buffering event is timestamped after entries older than BITRATE_WINDOW_MS are
            // dropped, so only the last five minutes count.
            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                stateNotifier.notifyStateChanged(PlayerState.BUFFERING);
                long now = System.currentTimeMillis();
                for (Long timeStamp : recentBufferingTimes) {
                    if (now - timeStamp > BITRATE_WINDOW_MS) {
                        recentBufferingTimes.remove(timeStamp);
                    }
                }
                recentBufferingTimes.add(now);
                // Frequent rebuffering: report the bandwidth when it is below the lowest available bitrate.
                if (recentBufferingTimes.size() >= 5) {
                    // Lowest bitrate among handled video tracks; it stays -1 when none is known,
                    // and then no report is made.
                    int minBitrate = -1;
                    for (Integer bitrate : bitrates) {
                        if (minBitrate < 0 || minBitrate > bitrate) {
                            minBitrate = bitrate;
                        }
                    }
                    long est = bandwidthMeter.getBitrateEstimate();
                    // Returns without clearing, so every further buffering event re-checks while
                    // five or more stay in the window.
                    if (minBitrate < 0 || est >= minBitrate) {
                        return;
                    }
                    // Clearing means five new buffering events are needed before the next report.
                    recentBufferingTimes.clear();
                    // Formatting in the default locale: 900 gives "900 bps", 850000 gives "850.00
                    // Kbps", 1500000 gives "1.50 Mbps"; exactly 1000000 is not above the limit and
                    // gives "1000.00 Kbps".
                    String display = Long.toString(est) + " bps";
                    if (est > 1000000) {
                        display = String.format(Locale.getDefault(), "%.2f", est / 1000.0f / 1000.0f) + " Mbps";
                    } else if (est > 1000) {
                        display = String.format(Locale.getDefault(), "%.2f", est / 1000.0f) + " Kbps";
                    }
                    abstractPlayer.getPlayerListener().onLowBandwidth(display);
                }
            } else if (playbackState == ExoPlayer.STATE_ENDED || playbackState == ExoPlayer.STATE_IDLE) {
                // IDLE is reported as ENDED as well.
                stateNotifier.notifyStateChanged(PlayerState.ENDED);
            } else if (playbackState == ExoPlayer.STATE_READY) {
                stateNotifier.notifyStateChanged(PlayerState.READY);
            }
        }

        @Override
        public void onTimelineChanged(EventTime eventTime, int reason) {
        }

        @Override
        public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {

            // The first rendered frame counts as recovery: onErrorCleared is called, READY is
            // reported and the view listener starts with the current media.
            abstractPlayer.getPlayerListener().onErrorCleared();
            stateNotifier.notifyStateChanged(PlayerState.READY);
            abstractPlayer.getViewListener().start(currentMedia);

        }

        @Override
        public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {

            // Reapplies the bitrate limit from the view's size when the output surface changes, if
            // the view has not been collected.
            View view = null;
            if (viewRef != null) {
                view = viewRef.get();
            }
            if (null != view) {
                updateVideoViewSize(view);
            }
        }

        @Override
        public void onVideoSizeChanged(EventTime eventTime, int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {

            // Passes the new size and pixel ratio to stateNotifier; only the first report also
            // runs selectFrenchTracks.
            stateNotifier.notifyProgress(width, height, pixelWidthHeightRatio);
            if (!videoSizeKnown) {
                videoSizeKnown = true;
                selectFrenchTracks();
            }

        }

        @Override
        public void onTracksChanged(EventTime eventTime, Tracks tracks) {

            // While the selector has no mapped info nothing changes, so the previous lists stay.
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (trackInfo == null) {
                return;
            }
            // Lists are rebuilt from scratch; with no player only _auto ends up in qualities.
            qualities = new ArrayList<>();
            bitrates = new ArrayList<>();
            audioLanguages = new ArrayList<>();
            subtitleLanguages = new ArrayList<>();
            if (null != exoPlayer) {
                TrackSelectionArray trackSelections = exoPlayer.getCurrentTrackSelections();
                for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(rendererIndex);
                    TrackSelection trackSelection = trackSelections.get(rendererIndex);
                    int type = exoPlayer.getRendererType(rendererIndex);
                    if (trackGroupArray.length > 0) {
                        for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                            TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                final int trackType = trackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
                                // Only tracks the renderer reports as FORMAT_HANDLED are listed.
                                if (trackType == RendererCapabilities.FORMAT_HANDLED) {
                                    if (type == C.TRACK_TYPE_VIDEO) {
                                        int bitrate = trackGroup.getFormat(trackIndex).bitrate;
                                        bitrates.add(bitrate);
                                        final int height = trackGroup.getFormat(trackIndex).height;
                                        float framRate = trackGroup.getFormat(trackIndex).frameRate;
                                        VIDEO_PIXEL_QUALITY quality = VIDEO_PIXEL_QUALITY.fromBitrateAndHeight(bitrate, height);
                                        // A frame rate above 1, or -1 when unset, passes;
                                        // qualities whose label contains "p+" are left out of the
                                        // choices, but their bitrates still count in bitrates.
                                        if (framRate > 1 || framRate == -1) {
                                            if (!quality.getLabel().contains("p+")) {
                                                qualities.add(quality);
                                            }
                                        }
                                    } else if (type == C.TRACK_TYPE_AUDIO) {
                                        if (null != trackGroup.getFormat(trackIndex).language) {
                                            audioLanguages.add(trackGroup.getFormat(trackIndex).language);
                                            // A track is current when the renderer's selection
                                            // uses this group and includes this track index.
                                            if (null != trackSelection && trackSelection.getTrackGroup() == trackGroup && trackSelection.indexOf(trackIndex) != -1) {
                                                audioLanguage = trackGroup.getFormat(trackIndex).language;
                                            }
                                        }
                                    } else if (type == C.TRACK_TYPE_TEXT) {
                                        if (null != trackGroup.getFormat(trackIndex).language) {
                                            subtitleLanguages.add(trackGroup.getFormat(trackIndex).language);
                                            if (null != trackSelection && trackSelection.getTrackGroup() == trackGroup && trackSelection.indexOf(trackIndex) != -1) {
                                                subtitleLanguage = trackGroup.getFormat(trackIndex).language;
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                // Restores the audio language saved by load: if the new tracks picked a different
                // one, setTitle on the MediaInfo adds an override for it. The flag is cleared
                // either way, so this runs once per saved choice.
                if (!pendingAudioLanguage.equals("") && restoreAudioLanguage == true) {
                    if (!pendingAudioLanguage.equals(audioLanguage)) {
                        if (null != getCurrentMedia()) {
                            getCurrentMedia().setTitle(pendingAudioLanguage);
                        }
                    }
                    restoreAudioLanguage = false;
                }
            }
            // _auto is appended after sorting, so the list always ends with it.
            qualities = VIDEO_PIXEL_QUALITY.sortByBitrate(qualities);
            qualities.add(VIDEO_PIXEL_QUALITY._auto);
        }
    };

    /**
     * Added to the offline session manager by setupDrm, with handler delivering the callbacks.
     */
    private final DrmSessionEventListener drmEventListener = new DrmSessionEventListener() {

        @Override
        public void onDrmKeysLoaded(int windowIndex, @Nullable MediaPeriodId mediaPeriodId) {
            // After keys load for WIDEVINE_UUID content, the offline key set id is stored under
            // the media URI string; setupDrm looks it up by the same string on the next load.
            if (drmSessionManager instanceof OfflineDrmSessionManager) {
                if (C.WIDEVINE_UUID.equals(drmSchemeUuid)) {
                    byte[] offlineKeySetId = ((OfflineDrmSessionManager) drmSessionManager).getOfflineKeySetId();
                    if (offlineKeySetId != null) {
                        if (currentMedia != null && currentMedia.getUri() != null) {
                            licenseStore.storeLicense(currentMedia.getUri().toString(), offlineKeySetId);
                        }
                    }
                }
            }
        }

        @Override
        public void onDrmKeysRestored(int windowIndex, @Nullable MediaPeriodId mediaPeriodId) {
            if (drmSessionManager instanceof OfflineDrmSessionManager) {
                byte[] offlineKeySetId = ((OfflineDrmSessionManager) drmSessionManager).getOfflineKeySetId();
            }
        }

        @Override
        public void onDrmKeysRemoved(int windowIndex, @Nullable MediaPeriodId mediaPeriodId) {
        }

        @Override
        public void onDrmSessionManagerError(int windowIndex, @Nullable MediaPeriodId mediaPeriodId, Exception e) {
        }
    };

    /**
     * Only the application context is kept. initPlayer runs here, so the track selector, load
     * control, license store and DRM objects exist before any load.
     */
    public ExoMediaPlayer(@NonNull Context context, @NonNull Handler handler, @NonNull AbstractPlayer abstractPlayer) {
        this.appContext = context.getApplicationContext();

        this.handler = handler;

        this.abstractPlayer = abstractPlayer;

        initPlayer();
    }

    @Override
    public PlaybackPosition getCurrentPosition() {

        // The stream type is LINEAR for LIVE and LIVE_RESTART content and NON_LINEAR otherwise,
        // including when there is no media.
        PlaybackPosition.StreamType streamType = PlaybackPosition.StreamType.NON_LINEAR;

        if (currentMedia != null && currentMedia.getError() != null) {
            switch (currentMedia.getError()) {
                case LIVE_RESTART:
                case LIVE:
                    streamType = PlaybackPosition.StreamType.LINEAR;
                    break;
                default:
                    streamType = PlaybackPosition.StreamType.NON_LINEAR;
                    break;
            }
        }

        Long milliseconds = currentPositionMs();
        // The position comes from currentPositionMs, in milliseconds, with 0 as the first
        // argument.
        return new PlaybackPosition(0, milliseconds, TimeUnit.MILLISECONDS, streamType);
    }

    @Override
    public int getPlaybackState() {
        if (null != exoPlayer) {
            return exoPlayer.getPlaybackState();
        }
        // 0 when no player exists.
        return 0;
    }

    @Override
    public boolean isPlayingAd() {
        return null == exoPlayer ? false : exoPlayer.isPlayingAd();
    }

    @Override
    public void pause() {

        playbackTracker.onPause();
        if (null != exoPlayer) {
            exoPlayer.setPlayWhenReady(false);
        }

    }

    @Override
    public void play() {
        // Without a player, play reloads currentMedia with a fresh error count and buffering
        // history; with no media it only notifies the tracker.
        playbackTracker.onPlay();
        if (null != exoPlayer) {
            exoPlayer.setPlayWhenReady(true);
        } else {
            if (currentMedia != null) {
                errorCount = 0;
                recentBufferingTimes.clear();
                load(currentMedia, false);
            }
        }
    }

    @Override
    public void retry() {
        if (null != exoPlayer) {
            // Re-prepares the existing player; nothing happens when there is none.
            exoPlayer.prepare();
        }
    }

    @Override
    public void seekTo(long milliseconds) {

        recentBufferingTimes.clear();

        // For dynamic windows the target is clamped: at least LIVE_EDGE_MS when the window is that
        // long, else at least 0, and at most the window duration minus
        // abstractPlayer.getPosition(). E.g. duration 3,600,000 and position 30,000: a request of
        // 5,000 becomes 10,000 and 4,000,000 becomes 3,570,000. A failure reading the timeline
        // skips the clamping.
        try {
            Timeline.Window currentWindow = currentWindow();
            if (currentWindow.isDynamic) {
                if (LIVE_EDGE_MS <= currentWindow.getDurationMs()) {
                    milliseconds = Math.max(milliseconds, LIVE_EDGE_MS);
                } else {
                    milliseconds = Math.max(milliseconds, 0);
                }
                if (abstractPlayer.getPosition() <= currentWindow.getDurationMs()) {
                    milliseconds = Math.min(milliseconds, currentWindow.getDurationMs() - abstractPlayer.getPosition());
                } else {
                    milliseconds = Math.min(milliseconds, currentWindow.getDurationMs());
                }
            }
        } catch (PlayerException pe) {
        }
        playbackTracker.onSeek(milliseconds);
        if (null != exoPlayer) {
            exoPlayer.seekTo(milliseconds);
            recentBufferingTimes.clear();
        }
        // Clearing savedPosition makes currentPositionMs read the player again.
        savedPosition = -1L;
    }


    /**
     * Unbinds the view from the player by the view's type; for a PlayerView only the player's
     * surface is cleared. Nothing happens if the view was collected or there is no player.
     */
    private void clearVideoOutput() {

        View view = null;
        if (viewRef != null) {
            view = viewRef.get();
        }
        if (null != exoPlayer && null != view) {
            if (view instanceof TextureView) {
                exoPlayer.clearVideoTextureView((TextureView) view);
            } else if (view instanceof SurfaceView) {
                if (null != exoPlayer.getVideoComponent()) {
                    exoPlayer.clearVideoSurfaceView((SurfaceView) view);
                }
            } else if (view instanceof PlayerView) {
                exoPlayer.clearVideoSurface();
            }
        }

    }

    private static class PlayerException extends Exception {

    }

    /**
     * Fills a new Window with the first window of the current timeline, ignoring shuffle order.
     * Without a player it returns an empty Window whose isDynamic is false; any exception becomes
     * a PlayerException.
     */
    private Timeline.Window currentWindow() throws PlayerException {
        Timeline.Window currentWindow = new Timeline.Window();
        try {
            if (null != exoPlayer) {
                return exoPlayer.getCurrentTimeline().getWindow(exoPlayer.getCurrentTimeline().getFirstWindowIndex(false), currentWindow);
            }
        } catch (Exception e) {
            throw new PlayerException();
        }
        return currentWindow;
    }

    @SuppressWarnings("WeakerAccess")
    private long currentPositionMs() {
        // A savedPosition above 0 wins; otherwise the player position, with 0 for no player and
        // for negative positions.
        if (savedPosition > 0l) {
            return savedPosition;
        }
        Long currentPosition = null == exoPlayer ? 0l : exoPlayer.getCurrentPosition();
        return (currentPosition < 0) ? 0 : currentPosition;
    }


    /**
     * Resets error and buffering state, then builds the objects every player of this instance
     * reuses: license store, renderers factory, track selector, event logger and load control. It
     * also copies the AbstractPlayer listeners into the shared tracker and picks the DRM scheme.
     */
    private void initPlayer() {

        errorCount = 0;
        abstractPlayer.clearStalled();
        savedPosition = -1l;
        recentBufferingTimes.clear();

        abstractPlayer.getViewListener().setPlayer(this);
        String contentType = abstractPlayer.getMimeType();
        File drmStoreDirectory = new File(appContext.getFilesDir(), "drm");
        // The license store gets an HTTP factory with no transfer listener and none of the extra
        // interceptors.
        licenseStore = new DrmLicenseStore(appContext, playbackTracker, contentType, createHttpDataSourceFactory(null, false), drmStoreDirectory, abstractPlayer);

        this.renderersFactory = new DefaultRenderersFactory(appContext);
        // In the factory's order: minDurationForQualityIncreaseMs 5000,
        // maxDurationForQualityDecreaseMs 25000, minDurationToRetainAfterDiscardMs 25000,
        // bandwidthFraction 0.75.
        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(
                RETRY_DELAY_MS, 25000, 25000, BANDWIDTH_FRACTION);
        trackSelector = new DefaultTrackSelector(appContext, trackSelectionFactory);
        trackSelector.setParameters(isSmallScreen(appContext) ? SD_TRACK_PARAMS : HD_TRACK_PARAMS);
        eventLogger = new EventLogger(trackSelector);
        // On TV devices the shared meter gets a 2,000,000 bps estimate only while it reports -1.
        if (bandwidthMeter.getBitrateEstimate() == -1) {
            if (ViewUtils.isTvDevice(appContext)) {
                bandwidthMeter.setBitrateEstimate(2000000);
            }
        }
        // Clearing first keeps an earlier instance's listeners off the shared tracker.
        playbackTracker.clearListeners();
        for (PlaybackListener listener : abstractPlayer.getListeners()) {
            playbackTracker.addListener(listener);
        }
        // The allocator trims on reset (first argument true) and uses segments ten times the
        // library default size.
        this.loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE * 10))
                .setBufferDurationsMs(MIN_BUFFER_MS, MAX_BUFFER_MS, PLAYBACK_BUFFER_MS, REBUFFER_BUFFER_MS)
                .setTargetBufferBytes(TARGET_BUFFER_BYTES)
                .setPrioritizeTimeOverSizeThresholds(PRIORITIZE_TIME_OVER_SIZE)
                .build();
        // isEnded selects PLAYREADY_UUID; otherwise WIDEVINE_UUID, with the "securityLevel"
        // property set to "L3" when isRendering. An UnsupportedDrmException leaves mediaDrm null,
        // and setupDrm then builds it again.
        if (abstractPlayer.isEnded()) {
            drmSchemeUuid = C.PLAYREADY_UUID;
            try {
                mediaDrm = FrameworkMediaDrm.newInstance(drmSchemeUuid);
            } catch (UnsupportedDrmException e) {
            }
        } else {
            drmSchemeUuid = C.WIDEVINE_UUID;
            try {
                mediaDrm = FrameworkMediaDrm.newInstance(drmSchemeUuid);
            } catch (UnsupportedDrmException e) {
            }
            if (abstractPlayer.isRendering()) {
                if (null != mediaDrm) {
                    mediaDrm.setPropertyString("securityLevel", "L3");
                }
            }
        }
        // Replaces the constructor's handler with one bound to the calling thread's looper.
        handler = new Handler();
    }

    /**
     * Scans the audio renderers' mapped tracks for a language equal to FRE or FRA after
     * uppercasing, so "fra" and "Fre" match while "fr" does not, and builds a selection override
     * for each match on a fresh parameters builder.
     */
    private void selectFrenchTracks() {
        if (null != exoPlayer) {
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (trackInfo != null) {
                for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(rendererIndex);
                    if (trackGroupArray.length != 0) {
                        int type = exoPlayer.getRendererType(rendererIndex);
                        if (type == C.TRACK_TYPE_AUDIO) {
                            for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                                TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                    final int trackType = trackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
                                    String language = trackGroup.getFormat(trackIndex).language;
                                    if (null != language && (language.toUpperCase().equals("FRE") || language.toUpperCase().equals("FRA"))) {
                                        DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
                                        trackSelector.buildUponParameters().setSelectionOverride(rendererIndex, trackGroupArray, override);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Only a FrameworkMediaDrm is released, but the field is cleared in every case so setupDrm
     * builds a new one.
     */
    private void releaseMediaDrm() {
        if (mediaDrm instanceof FrameworkMediaDrm) {
            mediaDrm.release();
        }
        mediaDrm = null;
    }

    @Override
    @Nullable
    public MediaInfo getCurrentMedia() {

        // Always returns a new MediaInfo over this player's track state: tags and categories are
        // the audio and subtitle language lists, title and description the selected audio and
        // subtitle languages. Values are read at call time.
        return new MediaInfo() {
            @Override
            public String[] getTags() {
                return audioLanguages.toArray(new String[0]);
            }

            @Override
            public String[] getCategories() {
                return subtitleLanguages.toArray(new String[0]);
            }

            @Override
            public String getTitle() {
                return audioLanguage;
            }

            @Override
            public String getDescription() {
                return subtitleLanguage;
            }

            // Adds an override for every audio track, supported or not, whose language equals
            // value; each setParameters call replaces the override for that renderer and group
            // array, so the last match wins. A null value or no player does nothing.
            @Override
            public void setTitle(String value) {
                if (null != exoPlayer && null != value) {
                    MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (trackInfo != null) {
                        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(rendererIndex);
                            if (trackGroupArray.length != 0) {
                                int type = exoPlayer.getRendererType(rendererIndex);
                                if (type == C.TRACK_TYPE_AUDIO) {
                                    for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                                        TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                                        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                            final int trackType = trackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
                                            if (TextUtils.equals(trackGroup.getFormat(trackIndex).language, value)) {
                                                DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
                                                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(rendererIndex, trackGroupArray, override));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void setDescription(String value) {
                // An empty or null value clears the text renderer's overrides and sets
                // subtitleLanguage to null; otherwise the last text track whose language equals
                // value gets the override. Parameters are applied once per text renderer with
                // tracks.
                if (null != exoPlayer) {
                    MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (trackInfo != null) {
                        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                            TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(rendererIndex);
                            if (trackGroupArray.length != 0) {
                                int type = exoPlayer.getRendererType(rendererIndex);
                                if (type == C.TRACK_TYPE_TEXT) {
                                    DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();
                                    if (TextUtils.isEmpty(value)) {
                                        parametersBuilder.clearSelectionOverrides(rendererIndex);
                                        subtitleLanguage = null;
                                    } else {
                                        for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                                            TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                                            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                                final int trackType = trackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
                                                if (TextUtils.equals(trackGroup.getFormat(trackIndex).language, value)) {
                                                    parametersBuilder.setSelectionOverride(rendererIndex, trackGroupArray, new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
                                                }
                                            }
                                        }
                                    }
                                    trackSelector.setParameters(parametersBuilder);
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Undoes setView's keep-screen-on flag when the view's context is an Activity, releases the
     * player through release2, then drops the DRM objects so the next load builds them again.
     */
    @Override
    public void release() {

        View view = null;
        if (null != viewRef) {
            view = viewRef.get();
        }
        if (null != view && view.getContext() instanceof Activity) {
            Window window = ((Activity) view.getContext()).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        release2();

        releaseMediaDrm();
        drmSessionManager = null;
    }

    /**
     * Public, and also called by createPlayer, so every rebuild in load passes through here first.
     */
    public void release2() {
        if (null != exoPlayer) {
            // Clear the output before detaching it.
            clearVideoOutput();
            {
                // A PlayerView is paused and unbound so it no longer holds the released player.
                View view = null;
                if (null != viewRef) {
                    view = viewRef.get();
                }
                if (view instanceof PlayerView) {
                    PlayerView playerView = (PlayerView) view;
                    playerView.onPause();
                    playerView.setPlayer(null);
                }
            }

            playbackTracker.onRelease();
            if (null != this.mediaSession) {
                this.mediaSession.setActive(false);
            }
            // Language state is reset here; load saves pendingAudioLanguage before createPlayer
            // and puts it back afterwards.
            audioLanguage = "";
            pendingAudioLanguage = "";
            recentBufferingTimes.clear();
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer.removeAnalyticsListener(eventListener);
            exoPlayer.removeAnalyticsListener(eventLogger);
            exoPlayer.removeAnalyticsListener(playbackTracker.getAnalyticsListener());
            // Rebinds the shared track selector to the static meter with a null invalidation
            // listener, ready for the next player built from it.
            trackSelector.init(null, bandwidthMeter);
            exoPlayer = null;
        }
        // Runs even with no player, so currentMedia is always null afterwards and the view
        // listener is stopped.
        currentMedia = null;
        abstractPlayer.getViewListener().stop();
    }

    @Override
    public int getBufferPercentage() {
        // Returns the player duration cast to int when media with a content type is loaded, the
        // same value for every type, and -1 otherwise; e.g. a 3,600,000 ms duration gives 3600000.
        if (null != exoPlayer && currentMedia != null && currentMedia.getError() != null) {
            switch (currentMedia.getError()) {
                case LIVE_RESTART:
                    return (int) exoPlayer.getDuration();
                default:
                    return (int) exoPlayer.getDuration();
            }
        }
        return -1;
    }

    @Override
    public Playback getCurrentContent() {
        return currentMedia != null ? currentMedia : null;
    }

    @Override
    public VIDEO_PIXEL_QUALITY getMaxQuality() {
        // A label containing "+" maps to the quality whose label is the same text without it.
        if (currentQuality.getLabel().contains("+")) {
            return VIDEO_PIXEL_QUALITY.fromLabel(currentQuality.getLabel().replace("+", ""));
        }
        return currentQuality;
    }

    @Override
    public boolean isLive() {
        // True while a player exists, is neither ENDED nor IDLE and plays when ready; load
        // rebuilds whenever this is false.
        return null != exoPlayer && exoPlayer.getPlaybackState() != ExoPlayer.STATE_ENDED && exoPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE && exoPlayer.getPlayWhenReady();
    }

    /**
     * Return the exo player instance or null if none
     *
     * @return the exo player instance.
     */
    public @Nullable
    SimpleExoPlayer getExoPlayer() {
        return this.exoPlayer;
    }

    /**
     * Builds a fresh player after release2 and setupDrm, reusing the track selector, load control
     * and static meter. setupDrm has to run before load builds the media source, since the sources
     * read drmSessionManager.
     */
    private void createPlayer(@NonNull Playback params) {
        long createStart = System.currentTimeMillis();

        release2();

        setupDrm(params);

        exoPlayer = new SimpleExoPlayer.Builder(appContext, renderersFactory).setTrackSelector(trackSelector).setLoadControl(this.loadControl).setBandwidthMeter(bandwidthMeter).build();
        // This instance's listener and the tracker's come first, then those added through
        // addAnalyticsListener.
        this.exoPlayer.addAnalyticsListener(eventListener);
        this.exoPlayer.addAnalyticsListener(playbackTracker.getAnalyticsListener());
        for (AnalyticsListener listener : analyticsListeners) {
            this.exoPlayer.addAnalyticsListener(listener);
        }
        qualities = new ArrayList<VIDEO_PIXEL_QUALITY>();
        audioLanguage = "";
        audioLanguages = new ArrayList<>();
        subtitleLanguage = "";
        subtitleLanguages = new ArrayList<>();
        savedPosition = -1l;
        recentBufferingTimes.clear();
        // A stored media session is bound to the new player.
        if (null != mediaSession) {
            setMediaSession(mediaSession);
        }
    }

    static void updateVideoViewSize(View view) {
        applyResolutionLimit(view);
    }

    /**
     * Sets the shared meter's bitrate estimate to the given value, for every instance since the
     * meter is static.
     */
    @Override
    public void setTimeout(long bitrate) {
        bandwidthMeter.setBitrateEstimate(bitrate);
    }

    @Override
    public VIDEO_PIXEL_QUALITY getQuality() {
        // Maps the current video format's bitrate and height to a quality; null with no player or
        // no video format yet.
        if (this.exoPlayer != null) {
            if (this.exoPlayer.getVideoFormat() != null) {
                return VIDEO_PIXEL_QUALITY.fromBitrateAndHeight(this.exoPlayer.getVideoFormat().bitrate, this.exoPlayer.getVideoFormat().height);
            }
            return null;
        }
        return null;
    }

    @Override
    public void setView(@NonNull View view) {
        // The view is held softly and bound now only if a player exists; load binds it after each
        // rebuild, so setView may come first.
        long viewstart = System.currentTimeMillis();
        viewRef = new SoftReference<>(view);
        // Keeps the screen on while a view from an Activity is set; release clears the flag.
        if (view.getContext() instanceof Activity) {
            Window window = ((Activity) view.getContext()).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (null != this.exoPlayer) {
            attachVideoView(view);
        }

        abstractPlayer.getViewListener().setView(view);
    }


    private void attachVideoView(@NonNull View view) {

        // The bitrate limit is set from the view's size before the view is bound.
        applyResolutionLimit(view);
        if (null != exoPlayer) {
            if (view instanceof TextureView) {
                exoPlayer.setVideoTextureView((TextureView) view);
            } else if (view instanceof SurfaceView) {
                if (null != exoPlayer.getVideoComponent()) {
                    exoPlayer.setVideoSurfaceView((SurfaceView) view);
                }
            } else if (view instanceof PlayerView) {
                // The PlayerView is bound, and a different PlayerView bound earlier is unbound, so
                // one player drives one view.
                final PlayerView nextView = (PlayerView) view;
                nextView.setPlayer(exoPlayer);
                final PlayerView previous = this.playerView != null ? this.playerView.get() : null;
                if (previous != null && previous != view) {
                    previous.setPlayer(null);
                }
                this.playerView = new SoftReference<>(nextView);

            }
        }

    }

    @Override
    public void removeListener(Player.PlayerListener listener) {
        stateNotifier.removeListener(listener);
    }

    @Override
    public void setSubtitleTrack(int durationFromEndMS) {
        // Seeks durationFromEndMS back from the value PlaybackPosition.getDuration gives, floored
        // at 0; e.g. 120,000 and 30,000 give a seek to 90,000.
        final PlaybackPosition position = getCurrentPosition();
        Long pos = position.getDuration(TimeUnit.MILLISECONDS);
        seekTo(Math.max(pos - durationFromEndMS, 0));
    }

    @Override
    public void removeAnalyticsListener(PlaybackListener listener) {
        this.playbackTracker.removeListener(listener);
    }

    @Override
    public List<VIDEO_PIXEL_QUALITY> getAvailableQualities() {
        // Returns the list itself, which onTracksChanged replaces on each change; it ends with
        // _auto.
        return qualities;
    }

    @Override
    public void setQuality(VIDEO_PIXEL_QUALITY quality) {
        // Acts only when a video renderer has tracks, and currentQuality changes only then. That
        // renderer's overrides are cleared first, so _auto leaves selection to the adaptive
        // selector.
        if (null != exoPlayer) {
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (trackInfo != null) {
                for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray trackGroupArray = trackInfo.getTrackGroups(rendererIndex);
                    if (trackGroupArray.length != 0) {
                        int type = exoPlayer.getRendererType(rendererIndex);
                        if (type == C.TRACK_TYPE_VIDEO) {
                            currentQuality = quality;

                            DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();

                            parametersBuilder = parametersBuilder.clearSelectionOverrides(rendererIndex);

                            if (!quality.equals(VIDEO_PIXEL_QUALITY._auto)) {
                                for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                                    TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                        final int trackType = trackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
                                        int bitrate = trackGroup.getFormat(trackIndex).bitrate;
                                        final int height = trackGroup.getFormat(trackIndex).height;
                                        float framRate = trackGroup.getFormat(trackIndex).frameRate;
                                        // Each matching track with a frame rate above 1 or unset
                                        // reports its bitrate to the tracker and sets the
                                        // override; later matches replace earlier ones, so the
                                        // last match in group order is used.
                                        if (VIDEO_PIXEL_QUALITY.fromBitrateAndHeight(bitrate, height).equals(quality)) {
                                            if (framRate > 1 || framRate == -1) {
                                                playbackTracker.onBufferPercent(bitrate);
                                                parametersBuilder = parametersBuilder.setSelectionOverride(rendererIndex, trackGroupArray, new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex));
                                            }
                                        }
                                    }
                                }
                            }

                            trackSelector.setParameters(parametersBuilder);
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes mediaDrm and drmSessionManager fit the AbstractPlayer flags before a player is built.
     */
    private void setupDrm(@NonNull Playback playParams) {

        try {

            // Stored keys are cleared once after a DRM error set the flag.
            if (drmNeedsRefresh) {
                licenseStore.clearStoredKeys();
                drmNeedsRefresh = false;
            }
            // mediaDrm is rebuilt when missing, when isRendering differs from isStalled, or when
            // the scheme does not fit isEnded. E.g. rendering true and stalled false forces a
            // rebuild with "securityLevel" "L3" and sets stalled true, so a later call with the
            // same flags keeps the instance.
            if (mediaDrm == null || drmSchemeUuid == null
                    || (abstractPlayer.isRendering() && !abstractPlayer.isStalled())
                    || (!abstractPlayer.isRendering() && abstractPlayer.isStalled())
                    || (abstractPlayer.isEnded() && drmSchemeUuid.equals(C.WIDEVINE_UUID))
                    || (!abstractPlayer.isEnded() && drmSchemeUuid.equals(C.PLAYREADY_UUID))) {

                releaseMediaDrm();
                drmSessionManager = null;
                if (abstractPlayer.isEnded()) {
                    drmSchemeUuid = C.PLAYREADY_UUID;
                    mediaDrm = FrameworkMediaDrm.newInstance(drmSchemeUuid);
                } else {

                    drmSchemeUuid = C.WIDEVINE_UUID;
                    mediaDrm = FrameworkMediaDrm.newInstance(drmSchemeUuid);
                    if (abstractPlayer.isRendering()) {
                        mediaDrm.setPropertyString("securityLevel", "L3");
                        // isStalled thus records that "L3" was forced; the progress supplier in
                        // load reports WVL3 from it.
                        abstractPlayer.setStalled(true);
                    } else {
                        abstractPlayer.setStalled(false);
                    }
                }
            }
            // A key set id stored for the media URI selects mode 1 with that id; otherwise mode 2
            // with null.
            if (C.WIDEVINE_UUID.equals(drmSchemeUuid)) {
                drmSessionManager = null;
                drmSessionManager = new OfflineDrmSessionManager<>(drmSchemeUuid, mediaDrm, licenseStore, null, false, 1);
                ((OfflineDrmSessionManager) drmSessionManager).addListener(handler, drmEventListener);
                byte[] keySetId = null;
                if (playParams.getUri() != null) {
                    keySetId = licenseStore.loadLicense(playParams.getUri().toString());
                }
                if (keySetId != null) {
                    ((OfflineDrmSessionManager) drmSessionManager).setMode(1, keySetId);
                } else {
                    ((OfflineDrmSessionManager) drmSessionManager).setMode(2, null);
                }


            } else if (C.PLAYREADY_UUID.equals(drmSchemeUuid)) {
                drmSessionManager = null;
                drmSessionManager = new OfflineDrmSessionManager<>(drmSchemeUuid, mediaDrm, licenseStore, null, false, 1);
                ((OfflineDrmSessionManager) drmSessionManager).addListener(handler, drmEventListener);
            }

        } catch (UnsupportedDrmException e) {
        }
    }

    /**
     * Views wider than 1080 px get no bitrate limit (Integer.MAX_VALUE), others 1,000,000. A view
     * not yet laid out falls back to its parent's size, and to no limit if that is unknown too.
     * E.g. width 1920 gives MAX_VALUE, width 1080 or 720 gives 1,000,000.
     */
    private static void applyResolutionLimit(@NonNull View view) {
        int maxHeight;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            maxHeight = view.getWidth() > 1080 ? Integer.MAX_VALUE : 1000 * 1000;
        } else {
            // Zero width/height. Try using parent dimensions instead.
            View parent = (View) view.getParent();
            int parentWidth = null != parent ? parent.getWidth() : 0;
            int parentHeight = null != parent ? parent.getHeight() : 0;
            if (parentWidth > 0 && parentHeight > 0) {
                maxHeight = parentWidth > 1080 ? Integer.MAX_VALUE : 1000 * 1000;
            } else {
                maxHeight = Integer.MAX_VALUE;
            }
        }

        bandwidthMeter.setBitrateLimit(maxHeight);
    }

    @Override
    public void setMediaSession(MediaSessionCompat session) {
        this.mediaSession = session;
        if (null != exoPlayer) {
            MediaSessionConnector connector = new MediaSessionConnector(session);
            connector.setPlayer(exoPlayer);
            session.setActive(true);
        } else {
            this.mediaSession = session;
        }

    }

    @Override
    public void selectAudioTrack(int trackIndex) {
    }

    @Override
    public int indexOf(Object object) {
        // Returns 0, 1, 2 and so on for successive calls and records the call time.
        lastRequestTime = System.currentTimeMillis();
        return requestCounter++;
    }

    private int requestCounter = 0;

    @Override
    public void notifyError(int reference, Exception e) {
        // Forcing errorCount to RETRY_THRESHOLD_HIGH makes handleError stop the player, report to
        // listeners and release instead of retrying.
        lastRequestTime = 0;

        errorCount = RETRY_THRESHOLD_HIGH;
        handleError(e, NetworkUtils.hasInternetAccess());

    }

    @Override
    public void addListener(Player.PlayerListener listener) {
        stateNotifier.addListener(listener);
    }

    @Override
    public void setVolume(float v) {

        // The value becomes the speed of PlaybackParameters; e.g. 1.0 is normal rate and 2.0 twice
        // as fast.
        PlaybackParameters param = new PlaybackParameters(v);
        if (null != exoPlayer) {
            exoPlayer.setPlaybackParameters(param);
        }
    }

    @Override
    public void setBitrate(int durationToSkipMS) {
        // Seeks durationToSkipMS forward from the value PlaybackPosition.getDuration gives; seekTo
        // clamps only in dynamic windows.
        final PlaybackPosition position = getCurrentPosition();
        Long pos = position.getDuration(TimeUnit.MILLISECONDS);
        seekTo(pos + durationToSkipMS);
    }

    @Override
    public void addAnalyticsListener(PlaybackListener listener) {

        this.playbackTracker.addListener(listener);
    }

    /**
     * Callback for code that needs the SimpleExoPlayer instance, invoked through
     * notifyPlayerReady.
     */
    public interface ExoPlayerListener {
        /**
         * Called with the exoplayer instance.
         *
         * @param exoPlayer The exoplayer instance.
         */
        @UiThread
        void onPlayerReady(@NonNull SimpleExoPlayer exoPlayer);
    }

    /**
     * Loads and plays a media content.
     *
     * @param mediaItem   The media content to be loaded and played.
     * @param forceReload True to reload even when the same content is already playing.
     */
    @Override
    public void load(@NonNull Playback mediaItem, boolean forceReload) {
        load(mediaItem, forceReload, 0);
    }

    /**
     * Loads and plays a media content.
     *
     * @param mediaItem   The media content to be loaded and played.
     * @param forceReload True to reload even when the same content is already playing.
     */
    @Override
    public void load(@NonNull Playback mediaItem, boolean forceReload, long position) {

        // prepareItem may return a different Playback, which is used from here on.
        mediaItem = abstractPlayer.prepareItem(mediaItem);

        // For REPLAY and VOD, the current audio language is saved so onTracksChanged can apply it
        // again after the rebuild.
        if (!audioLanguage.equals("") && (mediaItem.getError() == Playback.ContentType.REPLAY || mediaItem.getError() == Playback.ContentType.VOD)) {
            pendingAudioLanguage = audioLanguage;
            restoreAudioLanguage = true;
        }

        boolean hasSameRequest = currentMedia != null && currentMedia.getItem() != null && mediaItem.getItem() != null;
        boolean isSameRequest = Playback.PlaybackComparator.areEquivalent(currentMedia, mediaItem);

        // An equivalent, live request keeps playing; anything else rebuilds: no current media,
        // missing items, forceReload, a non-equivalent item, a player isLive reports as not live,
        // or a changed content type.
        if (currentMedia == null || !hasSameRequest || forceReload || !isSameRequest || !isLive() || currentMedia.getError() != mediaItem.getError()) {

            // errorCount survives a reload of the same request or of the same URI, so
            // handleError's retries keep counting; any other load starts from 0.
            if (currentMedia != null && hasSameRequest && isSameRequest && currentMedia.getError() == mediaItem.getError()) {
            } else if (currentMedia != null && !hasSameRequest && currentMedia.getUri() != null && mediaItem.getUri() != null && currentMedia.getUri().equals(mediaItem.getUri())) {
            } else {
                errorCount = 0;
            }

            // createPlayer calls release2, which clears pendingAudioLanguage, so it is saved and
            // put back here.
            String languageToRestore = pendingAudioLanguage;
            createPlayer(mediaItem);
            if (restoreAudioLanguage && (mediaItem.getError() == Playback.ContentType.REPLAY || mediaItem.getError() == Playback.ContentType.VOD)) {
                pendingAudioLanguage = languageToRestore;
            }

            // REPLAY content restarts the shared meter at 2,000,000.
            if (mediaItem.getError() == Playback.ContentType.REPLAY) {
                bandwidthMeter.reset();
                bandwidthMeter.setBitrateEstimate(2000000);
            }

            // A non-empty string from resolveUrl is handed to the license store as "CustomData".
            String customData = abstractPlayer.resolveUrl(mediaItem);
            if (!TextUtils.isEmpty(customData)) {
                licenseStore.putCustomData("CustomData", customData);
            }

            // Set only after createPlayer, because release2 clears it.
            currentMedia = mediaItem;
            MediaSource mediaSource = createMediaSource2(currentMedia);

            // Built once per instance and reads fields when called, so it follows later loads; it
            // returns null while no player exists.
            if (null == metadataSupplier) {
                metadataSupplier = () -> {
                    if (null != exoPlayer) {
                        PlaybackListener.PlaybackProgress playbackProgress = new PlaybackListener.PlaybackProgress();
                        playbackProgress.playback = ExoMediaPlayer.this.currentMedia;
                        playbackProgress.position = currentPositionMs();
                        playbackProgress.duration = exoPlayer.getDuration();
                        playbackProgress.contentPosition = playbackProgress.position;
                        playbackProgress.contentDuration = playbackProgress.duration;
                        if (null != getCurrentMedia()) {
                            playbackProgress.title = getCurrentMedia().getTitle();
                            playbackProgress.description = getCurrentMedia().getDescription();
                        }
                        if (ExoMediaPlayer.this.currentMedia != null && ExoMediaPlayer.this.currentMedia.getDrmType() != null) {

                            if (null != drmSchemeUuid && drmSchemeUuid.equals(C.PLAYREADY_UUID)) {
                                playbackProgress.drmType = "PR";
                            } else if (null != drmSchemeUuid && drmSchemeUuid.equals(C.WIDEVINE_UUID)) {
                                // WIDEVINE_UUID is reported as WVL3 when isStalled, which setupDrm
                                // sets when "L3" was forced, and as WVL1 otherwise.
                                playbackProgress.drmType = abstractPlayer.isStalled() ? "WVL3" : "WVL1";
                            } else {
                                playbackProgress.drmType = "UNKNOWN";
                            }
                        }
                        if (ExoMediaPlayer.this.currentMedia != null && ExoMediaPlayer.this.currentMedia.getStreamFormat() != null) {
                            playbackProgress.streamFormat = ExoMediaPlayer.this.currentMedia.getStreamFormat().name();
                        }
                        if (ExoMediaPlayer.this.currentMedia != null && ExoMediaPlayer.this.currentMedia.getError() != null) {
                            playbackProgress.error = ExoMediaPlayer.this.currentMedia.getError().name();
                        }
                        return playbackProgress;
                    }
                    return null;
                };
            }

            playbackTracker.attach(metadataSupplier, ExoMediaPlayer.this);
            StreamProvider.getInstance(abstractPlayer.getPlayerListener()).register(metadataSupplier);
            View view = null;
            if (viewRef != null) {
                view = viewRef.get();
            }
            // A view set earlier is bound to the new player here.
            if (null != view) {
                attachVideoView(view);
            }
            recentBufferingTimes.clear();
            if (null != exoPlayer && null != mediaSource) {
                // playWhenReady is set before prepare so playback starts as soon as enough is
                // buffered.
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.setMediaSource(mediaSource);
                exoPlayer.prepare();
                if (lastRequestTime < 0) {
                } else if (lastRequestTime == 0) {

                } else {

                }
            } else if (null != exoPlayer) {
                // A null source jumps straight to the give-up threshold; a missing player only
                // adds one error.
                errorCount = RETRY_THRESHOLD_HIGH;
                handleError(new Exception("mediaSource is null"), NetworkUtils.hasInternetAccess());
            } else {
                errorCount++;
                handleError(new Exception("mPlayer is null"), NetworkUtils.hasInternetAccess());
            }
        }

    }

    /**
     * TV devices never count as small. In landscape the screen is small when under 1080 wide and
     * 720 high, in portrait when under 720 wide and 1080 high; e.g. 960x540 and 540x960 are small,
     * 1280x720 is not.
     */
    private static boolean isSmallScreen(@NonNull Context context) {
        if (ViewUtils.isTvDevice(context)) {
            return false;
        }

        DisplayMetrics metrics = DisplayMetricsUtils.getMainDisplayMetrics(context);
        if (metrics.widthPixels > metrics.heightPixels) {
            return metrics.widthPixels < 1080 && metrics.heightPixels < 720;
        }
        return metrics.widthPixels < 720 && metrics.heightPixels < 1080;
    }

    @Nullable
    private MediaSource createMediaSource2(@NonNull Playback params) {
        // Reads go through a factory that reports transfers to the shared meter, so segment
        // downloads drive the bandwidth estimate.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(appContext, this.bandwidthMeter, createDataSourceFactory(bandwidthMeter));
        MediaSource src = null;

        Playback.StreamFormat streamFormat = params.getStreamFormat();
        // A null format or URI, or UNKNOWN, gives a null source. load then reports an error
        // instead of preparing the player.
        if (null != streamFormat && null != params.getUri()) {
            switch (params.getStreamFormat()) {
                case DASH:
                    DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceFactory);
                    // The DASH manifest is fetched without the meter, and the live target offset
                    // is abstractPlayer.getPosition().
                    src = new DashMediaSource.Factory(dashChunkSourceFactory, createDataSourceFactory(null))
                            .setDrmSessionManagerProvider(mediaItem -> drmSessionManager)
                            .createMediaSource(new MediaItem.Builder().setUri(params.getUri()).setLiveConfiguration(
                                    new MediaItem.LiveConfiguration.Builder().setTargetOffsetMs(abstractPlayer.getPosition()).build()).build());
                    break;
                case SS:
                    DefaultSsChunkSource.Factory ssChunkSourceFactory = new DefaultSsChunkSource.Factory(dataSourceFactory);
                    // As with DASH, the manifest is fetched without the meter while chunks report
                    // to it.
                    src = new SsMediaSource.Factory(ssChunkSourceFactory, createDataSourceFactory(null))
                            .setDrmSessionManagerProvider(mediaItem -> drmSessionManager)
                            .createMediaSource(MediaItem.fromUri(params.getUri()));
                    break;
                case HLS:
                    // HLS uses the metered factory for playlists and segments alike.
                    src = new HlsMediaSource.Factory(dataSourceFactory)
                            .setDrmSessionManagerProvider(mediaItem -> drmSessionManager)
                            .createMediaSource(MediaItem.fromUri(params.getUri()));
                    break;
                case UNKNOWN:
                    return null;
                default:
                    // Progressive sources get no DRM session manager provider.
                    ProgressiveMediaSource.Factory extractorFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                    src = extractorFactory.createMediaSource(MediaItem.fromUri(params.getUri()));
                    break;
            }
        }
        return src;

    }

    /**
     * Wraps an HTTP factory built with the extra interceptors (addHeaders true) in
     * DefaultDataSourceFactory, which also serves non-HTTP URIs.
     */
    private DataSource.Factory createDataSourceFactory(TransferListener transferListener) {
        return new DefaultDataSourceFactory(appContext, transferListener,
                createHttpDataSourceFactory(transferListener, true));
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(TransferListener transferListener, boolean addHeaders) {
        // isPlaying selects an OkHttp client; otherwise a default HTTP source is used. getSourceId
        // is the user agent in both cases.
        if (abstractPlayer.isPlaying()) {
            // In-memory cookie store keyed by host.
            CookieJar cookieJar = new CookieJar() {
                private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                @Override
                public void saveFromResponse(HttpUrl url, @NonNull List<Cookie> cookies) {
                    // A response replaces the whole list stored for its host; a host with none
                    // gets an empty list. Each call builds a new jar, so factories do not share
                    // cookies.
                    cookieStore.put(url.host(), cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = cookieStore.get(url.host());
                    return cookies != null ? cookies : new ArrayList<>();
                }
            };
            // Each call replaces httpListener with a new interceptor, even when addHeaders is
            // false and it is not added to the client.
            httpListener = new RetryInterceptor();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (addHeaders) {
                // The client does not follow redirects itself; interceptors run in the order
                // retry, StreamProvider, tracker, and the cookie jar is attached only here.
                builder.followRedirects(false).addInterceptor(httpListener)
                        .addInterceptor(StreamProvider.getInstance(abstractPlayer.getPlayerListener()));
                builder.addInterceptor(playbackTracker.getInterceptor()).cookieJar(cookieJar);
            }
            return new OkHttpDataSourceFactory(builder.build(), abstractPlayer.getSourceId(), transferListener);
        } else {
            return new DefaultHttpDataSource.Factory().setUserAgent(abstractPlayer.getSourceId());
        }
    }

    /**
     * True only for source errors whose cause chain contains BehindLiveWindowException.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Counts the error, lifts errorCount to a threshold for known causes so handleError escalates
     * sooner, then hands over with the network state. Example with auto-start: a plain source
     * error counts 1 and reloads; an HTTP response-code DRM error while not rendering jumps to 3,
     * so handleError moves to the rendering path at once.
     */
    private void onPlaybackError(AnalyticsListener.EventTime eventTime, ExoPlaybackException e) {

        errorCount++;

        final boolean hasNetwork = NetworkUtils.hasInternetAccess();

        if (hasNetwork) {

            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.

                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // Without codec info the failure counts as at least MID, skipping the lighter
                    // retries; with it, the named codec is created and torn down, ignoring
                    // failures, before the retry.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            MediaCodecUtil.DecoderQueryException inner = (MediaCodecUtil.DecoderQueryException) decoderInitializationException.getCause();
                        } else {
                            boolean sec = decoderInitializationException.secureDecoderRequired;
                        }

                        if (errorCount < RETRY_THRESHOLD_MID) {
                            errorCount = RETRY_THRESHOLD_MID;
                        }
                    } else {
                        try {
                            MediaCodec codec = MediaCodec.createByCodecName(decoderInitializationException.codecInfo.name);
                            codec.stop();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                codec.reset();
                            }
                            codec.release();
                        } catch (Exception ex) {
                        }
                    }
                } else if (cause instanceof DrmSession.DrmSessionException) {
                    DrmSession.DrmSessionException drmSessionException = (DrmSession.DrmSessionException) cause;
                    // State and key-expiry errors only mark keys for refresh; missing scheme data
                    // also moves to the rendering path and drops the interceptor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drmSessionException.getCause() instanceof MediaDrm.MediaDrmStateException) {
                        MediaDrm.MediaDrmStateException mediaDrmSessionException = (MediaDrm.MediaDrmStateException) drmSessionException.getCause();
                        drmNeedsRefresh = true;
                    } else if (drmSessionException.getCause() instanceof KeysExpiredException) {
                        KeysExpiredException keysExpiredException = (KeysExpiredException) drmSessionException.getCause();
                        drmNeedsRefresh = true;
                    } else if (drmSessionException.getCause() instanceof DefaultDrmSessionManager.MissingSchemeDataException) {
                        DefaultDrmSessionManager.MissingSchemeDataException mediaDrmSessionException = (DefaultDrmSessionManager.MissingSchemeDataException) drmSessionException.getCause();
                        drmNeedsRefresh = true;
                        abstractPlayer.setRendering(true);
                        this.httpListener = null;
                    } else if (drmSessionException.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                        HttpDataSource.InvalidResponseCodeException invalidResponseCodeException = (HttpDataSource.InvalidResponseCodeException) drmSessionException.getCause();
                        // Response-code errors lift the count to LOW when not rendering, else to
                        // MID.
                        if (!abstractPlayer.isRendering() && errorCount < RETRY_THRESHOLD_LOW) {
                            errorCount = RETRY_THRESHOLD_LOW;
                        } else if (errorCount < RETRY_THRESHOLD_MID) {
                            errorCount = RETRY_THRESHOLD_MID;
                        }

                    } else if (drmSessionException.getMessage().contains("Response code: 403") || drmSessionException.getMessage().contains("WC0201")) {
                        // Messages containing "Response code: 403" or "WC0201" lift the count to
                        // HIGH, so handleError gives up.
                        if (errorCount < RETRY_THRESHOLD_HIGH) {
                            errorCount = RETRY_THRESHOLD_HIGH;
                        }
                    }

                } else if (cause instanceof MediaCodec.CryptoException) {
                    MediaCodec.CryptoException cryptoException = (MediaCodec.CryptoException) cause;
                    if (cryptoException.getErrorCode() == MediaCodec.CryptoException.ERROR_NO_KEY) {

                    } else if (cryptoException.getErrorCode() == MediaCodec.CryptoException.ERROR_KEY_EXPIRED) {

                    } else if (cryptoException.getErrorCode() == MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION) {
                        // Insufficient output protection counts as at least LOW; other crypto
                        // error codes only add the usual one.
                        if (errorCount < RETRY_THRESHOLD_LOW) {
                            errorCount = RETRY_THRESHOLD_LOW;
                        }
                    }

                }

            } else if (e.type == ExoPlaybackException.TYPE_SOURCE) {

                // Behind the live window the player is paused, then handleError still runs and
                // reloads as usual.
                if (isBehindLiveWindow(e) && currentMedia != null) {
                    // Behind the live window: pause playback.
                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(false);
                    }
                } else {
                    IOException sourceException = e.getSourceException();
                    if (sourceException instanceof HttpDataSource.HttpDataSourceException) {
                        HttpDataSource.HttpDataSourceException httpsourceException = (HttpDataSource.HttpDataSourceException) sourceException;
                    }
                }
            } else if ((e.type == ExoPlaybackException.TYPE_UNEXPECTED)) {

                Exception ex = e.getUnexpectedException();
                if (ex instanceof MediaCodec.CryptoException) {
                    // Special case for DRM failures.
                    if (errorCount < RETRY_THRESHOLD_MID) {
                        errorCount = RETRY_THRESHOLD_MID;
                    }
                }

            }
            handleError(e, true);
        } else {
            // Without network no cause is inspected, and handleError reports a "No network" error
            // instead.
            handleError(e, false);
        }
    }

    /**
     * Reports the error to the tracker, then gives up at HIGH, or reloads currentMedia with
     * forceReload: on the ended path at MID with auto-start or while already ended, on the
     * rendering path at LOW with auto-start or while already rendering, and plainly otherwise.
     * Both DRM paths set drmNeedsRefresh so setupDrm drops stored keys.
     */
    private void handleError(Exception e, boolean hasNetwork) {
        if (hasNetwork) {
            playbackTracker.onError(e);
        } else {
            playbackTracker.onError(new Exception("No network"));
        }

        // At HIGH the listener call depends on the error: "WC0201" in the message or a DRM session
        // error with "Response code: 403" gives onMaxDevices, other renderer errors onDrmError,
        // the rest onPlaybackError. Listeners hear only if a player exists; release runs
        // regardless.
        if (errorCount >= RETRY_THRESHOLD_HIGH) {
            if (exoPlayer != null) {
                exoPlayer.stop();
                stateNotifier.notifyError(PlayerError.PLAYER, e);
                String message = e.getMessage();
                if (null != message && message.contains("WC0201")) {
                    abstractPlayer.getPlayerListener().onMaxDevices(e);
                } else if (e instanceof ExoPlaybackException) {
                    if (((ExoPlaybackException) e).type == ExoPlaybackException.TYPE_RENDERER) {
                        Exception cause = ((ExoPlaybackException) e).getRendererException();
                        if (cause instanceof DrmSession.DrmSessionException) {
                            DrmSession.DrmSessionException dsE = (DrmSession.DrmSessionException) cause;
                            if (dsE.getMessage().contains("Response code: 403")) {
                                abstractPlayer.getPlayerListener().onMaxDevices(e);
                            } else {
                                abstractPlayer.getPlayerListener().onDrmError(e);
                            }
                        } else {
                            abstractPlayer.getPlayerListener().onDrmError(e);
                        }
                    } else {
                        abstractPlayer.getPlayerListener().onPlaybackError(e);
                    }

                } else {
                    abstractPlayer.getPlayerListener().onPlaybackError(e);
                }
            }

            // release clears currentMedia, so later play calls do nothing until a new load.
            release();

        } else if ((abstractPlayer.isAutoStart() && errorCount >= RETRY_THRESHOLD_MID) || abstractPlayer.isEnded()) {
            drmNeedsRefresh = true;
            abstractPlayer.setEnded(true);
            this.httpListener = null;
            // isEnded stays set, so later errors come back to this branch until the count reaches
            // HIGH.
            load(currentMedia, true);
        } else if ((abstractPlayer.isAutoStart() && errorCount >= RETRY_THRESHOLD_LOW) || abstractPlayer.isRendering()) {
            drmNeedsRefresh = true;
            abstractPlayer.setRendering(true);
            this.httpListener = null;
            load(currentMedia, true);
        } else {
            load(currentMedia, true);
        }
    }

    @NonNull
    private static String stateName(int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                return "STATE_BUFFERING";
            case ExoPlayer.STATE_ENDED:
                return "STATE_ENDED";
            case ExoPlayer.STATE_IDLE:
                return "STATE_IDLE";
            case ExoPlayer.STATE_READY:
                return "STATE_READY";
            default:
                return "UNKNOWN";
        }
    }
}
