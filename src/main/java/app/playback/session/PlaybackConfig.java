/*
 * Supplies the player with its app-side configuration and hooks: the listeners to attach, the HTTP
 * client, source ID and mime type, URL resolution, and a rewrite of each Playback before loading.
 * Two anonymous listeners route player events outward. sessionListener forwards view and
 * start/stop calls to the stream provider, and it releases a live player when the stream session
 * is aborted. errorListener turns DRM, playback, license, provisioning and missing-stream events
 * into error entries or analytics reports. The constructor flags are stored on inherited fields,
 * and ended chooses PlayReady over Widevine in prepareItem. The player settings answer the mime
 * type, live, playing and position queries.
 */
package app.playback.session;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.Player;
import app.player.PlaybackListener;
import app.player2.AbstractPlayer;
import app.player2.PlayerSettings;
import app.player2.SourceProvider;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.report.ErrorReport;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.model.sport.discover.DiscoverVideo;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.LicenseProvider;
import com.dalrera.android.tv.v2.provider.MissingServiceException;
import com.dalrera.android.tv.v2.provider.StreamProvider;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaybackConfig extends AbstractPlayer {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PlaybackConfig.class);
    /**
     * Never null, because the constructor substitutes default settings when none are passed.
     */
    @NonNull
    private final PlayerSettings config;
    private ApplicationProvider playbackProvider;
    @NonNull
    private EventLogger analytics;
    @NonNull
    private ErrorReporter eventSink;
    @NonNull
    private LicenseProvider urlResolver;
    @NonNull
    private StreamProvider sessionProvider;
    @Nullable
    private IContinueWatchingProvider continueWatchingProvider;

    /**
     * Bridges the player's view and session lifecycle to the stream provider. It keeps the player
     * handed over in setPlayer so the stream callback can act on it.
     */
    ViewListener sessionListener = new ViewListener() {
        Player player;
        private final StreamProvider.StreamListener listener = new StreamProvider.StreamListener() {
            @Override
            public void onStateChanged(StreamProvider.ConnectionInfo connection) {
                switch (connection.getState()) {
                    // An aborted session is acted on only for a live player. The player is
                    // released first, then an error carrying the current content and the
                    // connection details is queued. Non-live players and all other states are
                    // ignored.
                    case ABORTED:
                        if (player.isLive()) {
                            player.release();
                            eventSink.addError(TvError.builder().playerError()
                                    .withErrorCode(TvError.ErrorCode.LIVE_SESSION_CONTROL)
                                    .withData(new Object[]{player.getCurrentContent(), connection.getDetails()})
                                    .build());
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        public void setPlayer(Player player) {
            // Registers the stream callback before storing the player. The callback reads the
            // player field only when a state change arrives.
            sessionProvider.setListener(listener);
            this.player = player;
        }

        @Override
        public void start(Playback playback) {
            sessionProvider.start(playback);
        }

        @Override
        public void stop() {
            sessionProvider.stop();
        }

        @Override
        public void setView(View view) {
            sessionProvider.setView(view);
        }
    };

    /**
     * Turns player failures into error-reporter entries. Request timings and track or stream
     * problems become analytics reports.
     */
    PlayerListener errorListener = new PlayerListener() {
        @Override
        public void onTrackBlacklisted(int type) {
            ErrorReport.Builder report = ErrorReport.builder()
                    .type("error")
                    .name("live_track_blacklisted")
                    .detail(String.valueOf(type));
            report.priority(1);
            analytics.report(report.build());
        }

        @Override
        public void onDrmError(Exception error) {
            eventSink.addError(TvError.builder().playerError()
                    .withErrorCode(TvError.ErrorCode.DRM_ERROR).withCause(error).build());
        }

        @Override
        public void onPlaybackError(Exception error) {
            eventSink.addError(TvError.builder().playerError()
                    .withErrorCode(TvError.ErrorCode.PLAYBACK_ERROR).withCause(error).build());
        }

        @Override
        public void onPlayreadyLicenseSuccess(long duration, long timeMs, int tryCount) {
            RequestResult.Builder builder = RequestResult.builder().host("asgard").service("playready_licence");
            builder.duration(duration);
            builder.time(timeMs);
            builder.extra("tryCount", String.valueOf(tryCount));
            if (analytics != null) {
                analytics.report(builder.success().build());
            }
        }

        @Override
        public void onStreamNotFound(Playback playback, HttpUrl connectable) {
            ErrorReport.Builder report = ErrorReport.builder()
                    .type("error")
                    .name("stream_404");

            // Protection and protocol extras are added only when the playback is known.
            if (playback != null) {
                report.extra("protection", playback.getDrmType().name());
                report.extra("protocol", playback.getStreamFormat().name());
            }

            // The lowercased URL is checked in the order video, audio, manifest, and the first
            // match wins. For example, a URL containing "Fragments(video=" yields detail "video".
            // A URL matching none of the three is not reported.
            if (connectable.toString().toLowerCase().contains("fragments(video")) {
                report.detail("video").extra("url", connectable.toString());
                analytics.report(report.build());
            } else if (connectable.toString().toLowerCase().contains("fragments(audio")) {
                report.detail("audio").extra("url", connectable.toString());
                analytics.report(report.build());
            } else if (connectable.toString().toLowerCase().contains("manifest")) {
                report.detail("manifest").extra("url", connectable.toString());
                analytics.report(report.build());
            }

        }

        @Override
        public void onMaxDevices(Exception error) {
            eventSink.addError(TvError.builder().playerError()
                    .withErrorCode(TvError.ErrorCode.MAX_DEVICES).withCause(error).build());
        }

        @Override
        public void onLowBandwidth(String error) {
            eventSink.addError(TvError.builder().playerError()
                    .withErrorCode(TvError.ErrorCode.LOW_BANDWIDTH).withMessage(error).build());
        }

        @Override
        public void onErrorCleared() {
            // Lets the error reporter drop resolved errors once the player reports its error state
            // cleared.
            eventSink.removeResolved();
        }

        @Override
        public void onProvisionSuccess(long duration, long timeMs, Uri uri) {
            // The host is the lowercased URI host and the service is the URI path. When the URI or
            // its host is missing, fixed placeholder names are used for both.
            RequestResult.Builder builder = RequestResult.builder().host(uri != null && uri.getHost() != null ? uri.getHost().toLowerCase() : "provision_request_host")
                    .service(uri != null && uri.getHost() != null ? uri.getPath() : "provision_request_wsname");
            builder.duration(duration);
            builder.time(timeMs);
            if (analytics != null) {
                analytics.report(builder.success().build());
            }

        }

        @Override
        public void onProvisionFailure(long duration, long timeMs, Uri uri, IOException error) {
            RequestResult.Builder builder = RequestResult.builder().host(uri != null && uri.getHost() != null ? uri.getHost().toLowerCase() : "provision_request_host")
                    .service(uri != null && uri.getHost() != null ? uri.getPath() : "provision_request_wsname");
            builder.duration(duration);
            builder.time(timeMs);
            if (analytics != null) {
                // An HTTP status failure is reported by its response code. Any other IOException
                // is attached as the error itself.
                if (error instanceof HttpDataSource.InvalidResponseCodeException) {
                    int code = ((HttpDataSource.InvalidResponseCodeException) error).responseCode;
                    analytics.report(builder.failure().errorCode(code).build());
                } else {
                    analytics.report(builder.failure().error(error).build());
                }
            }
        }

        @Override
        public void onPlayreadyLicenseFailure(long duration, long timeMs, int tryCount) {
            RequestResult.Builder builder = RequestResult.builder().host("asgard").service("playready_licence");
            builder.duration(duration);
            builder.time(timeMs);
            builder.extra("tryCount", String.valueOf(tryCount));
            if (analytics != null) {
                analytics.report(builder.failure().build());
            }
        }

        @Override
        public void onWidevineLicenseSuccess(long duration, long timeMs) {
            RequestResult.Builder builder = RequestResult.builder().host("asgard").service("widevine_licence_v2");
            builder.duration(duration);
            builder.time(timeMs);
        }

        @Override
        public void onWidevineLicenseFailure(long duration, long timeMs, IOException error) {
            RequestResult.Builder builder = RequestResult.builder().host("asgard").service("widevine_licence_v2");
            builder.duration(duration);
            builder.time(timeMs);
            if (analytics != null) {
                if (error instanceof HttpDataSource.InvalidResponseCodeException) {
                    int code = ((HttpDataSource.InvalidResponseCodeException) error).responseCode;
                    analytics.report(builder.failure().errorCode(code).build());
                } else {
                    analytics.report(builder.failure().error(error).build());
                }
            }
        }
    };

    /**
     * rendering and ended are stored on fields inherited from AbstractPlayer. A null settings
     * object is replaced by defaults.
     */
    public PlaybackConfig(@Nullable PlayerSettings config, boolean rendering, boolean ended, @NonNull ApplicationProvider playbackProvider,
                          @NonNull EventLogger analytics, @NonNull ErrorReporter eventSink, @NonNull LicenseProvider urlResolver,
                          @NonNull StreamProvider sessionProvider, @Nullable IContinueWatchingProvider continueWatchingProvider) {
        this.rendering = rendering;
        this.ended = ended;
        this.config = config != null ? config : new PlayerSettings();
        this.playbackProvider = playbackProvider;
        this.analytics = analytics;
        this.eventSink = eventSink;
        this.urlResolver = urlResolver;
        this.sessionProvider = sessionProvider;
        this.continueWatchingProvider = continueWatchingProvider;
    }

    @Override
    public List<PlaybackListener> getListeners() {
        // A new list is built on every call, with the analytics listener first and then the
        // continue-watching listener.
        List<PlaybackListener> listeners = new ArrayList<>();

        try {
            // If the analytics listener throws MissingServiceException while being built, the
            // player runs without it.
            listeners.add(new PlaybackAnalyticsListener(analytics));
        } catch (MissingServiceException error) {
            // the analytics listener is skipped
        }

        // Progress saving is attached only when a continue-watching provider was supplied.
        if (continueWatchingProvider != null) {
            listeners.add(new ContinueWatchingListener(continueWatchingProvider));
        }

        return listeners;
    }

    @Override
    public PlayerListener getPlayerListener() {
        return errorListener;
    }

    @Override
    public String getSourceId() {
        // The source ID is the application's user agent string.
        return playbackProvider.getUserAgent();
    }

    @Override
    public String getMimeType() {
        // The two settings flags pick one of four indices. Muted and looping gives 3, muted only
        // gives 2, looping only gives 1, and neither gives 0.
        if (config.muted) {
            if (config.looping) {
                return SourceProvider.getMimeType(3);
            }
            return SourceProvider.getMimeType(2);
        }

        if (config.looping) {
            return SourceProvider.getMimeType(1);
        }

        return SourceProvider.getMimeType(0);
    }

    @Override
    public boolean isPlaying() {
        // Answers from the adaptive setting, not from the player's live state.
        return config.adaptive;
    }

    @Override
    public boolean isLive() {
        // Answers from the autoPlay setting.
        return config.autoPlay;
    }

    @Override
    public OkHttpClient buildRequest(boolean anonymous) {
        return playbackProvider.getClient(anonymous);
    }

    /**
     * The part of uri from key, which it holds, up to end, or up to the next parameter or the end
     * of uri when end does not follow.
     */
    private static String cut(String uri, String key, String end) {
        // key must occur in uri, and callers check with contains first. With a missing key,
        // indexOf returns -1 and substring would throw.
        int from = uri.indexOf(key);
        // Example: uri "x?start=100&end=200&device=tv" with key "start=" and end "&end" gives
        // "start=100". The key is kept in the result and the end marker is excluded.
        int to = uri.indexOf(end, from);
        if (to < 0) {
            // When end does not follow, the part stops at the next '&' after the key, or runs to
            // the end of uri. For example, "x?start=5&foo=1" gives "start=5".
            to = uri.indexOf('&', from + 1);
        }
        return uri.substring(from, to < 0 ? uri.length() : to);
    }

    @Override
    public Playback prepareItem(Playback playback) {
        // The defaults equal the placeholders replaced at the end, so without a restart that
        // replacement leaves the chosen URI unchanged.
        String extendedStart = "start=LIVE";
        String extendedEnd = "&end=END";

        // A playback contributes its own start and end segments only when its getError value is
        // LIVE_RESTART and it has a URI.
        if (Playback.ContentType.LIVE_RESTART.equals(playback.getError())
                && playback.getUri() != null) {

            if (playback.getUri().toString().contains("start=")) {

                extendedStart = cut(playback.getUri().toString(), "start=", "&end");
            }

            if (playback.getUri().toString().contains("&end=")) {

                // The captured end keeps its leading '&', so it matches the "&end=END" placeholder
                // it replaces. It stops before "&device" or, failing that, at the next parameter.
                extendedEnd = cut(playback.getUri().toString(), "&end=", "&device");
            }

        }

        Playback unprotected = null;

        /*
          Check on Live: look for the playback with the wanted DRM (Playready when ended is set, else Widevine)
         */
        Playback.DrmType drmName = Playback.DrmType.WIDEVINE;
        // The ended flag selects PlayReady, and otherwise Widevine is wanted.
        if (ended) {
            drmName = Playback.DrmType.PLAYREADY;
        }
        if (playback.getItem() instanceof Channel) {
            List<Playback> playbacks = ((Channel) playback.getItem()).getPlaybacks();
            if (playbacks != null && playbacks.size() > 0) {
                // The first playback with the wanted DRM type is taken. Entries without a DRM type
                // are skipped.
                for (Playback tmp : playbacks) {
                    if (tmp.getDrmType() != null && tmp.getDrmType().equals(drmName)) {
                        unprotected = tmp;
                        break;
                    }
                }
            }
        }

        /*
          Check on VOD item: look for the playback with the wanted DRM
         */
        if (playback.getItem() instanceof DiscoverVideo) {
            // For a DiscoverVideo item the candidates come from getDefaultProviderImage, and the
            // same first-match rule applies.
            List<Playback> playbacks = ((DiscoverVideo) playback.getItem()).getDefaultProviderImage();
            if (playbacks.size() > 0) {
                for (Playback tmp : playbacks) {
                    if (tmp.getDrmType() != null && tmp.getDrmType().equals(drmName)) {
                        unprotected = tmp;
                        break;
                    }
                }
            }
        }

        /*
          Check only if no matching playback was found in the current item.
          Then convert wideVine card to the playready equivalent
         */
        if (unprotected == null || unprotected.getUri() == null) {
            String path = playback.getUri() != null ? playback.getUri().toString() : null;
            if (ended && playback.getDrmType() != null && Playback.DrmType.WIDEVINE.equals(playback.getDrmType()) && playback.getUri() != null) {
                if (path.contains("dash_4k_wv")) {
                    // Example: ".../dash_4k_wv/..." becomes ".../dash_4k_pr/..." with DASH format
                    // and PlayReady DRM. All other fields are copied from the incoming playback.
                    String playreadyPath = path.replace("dash_4k_wv", "dash_4k_pr");
                    unprotected = Playback.toBuilder(playback).withUri(playreadyPath).withStreamFormat(Playback.StreamFormat.DASH).withDrmType(Playback.DrmType.PLAYREADY).build();
                } else if (path.contains("dash_dyn_wide")) {
                    // The _sd variant is replaced first, so "dash_dyn_wide_sd" becomes "dash_pr"
                    // rather than "dash_pr_sd". A path with neither token gets no PlayReady
                    // candidate.
                    String playreadyPath = path.replace("dash_dyn_wide_sd", "dash_pr").replace("dash_dyn_wide", "dash_pr");
                    unprotected = Playback.toBuilder(playback).withUri(playreadyPath).withStreamFormat(Playback.StreamFormat.DASH).withDrmType(Playback.DrmType.PLAYREADY).build();
                }
            }
        }

        /*
          Use the found playback, keeping the start and end offsets
         */
        if (unprotected != null && unprotected.getUri() != null) {
            // The placeholders in the candidate URI are replaced with the captured segments.
            // Example: incoming restart URI "...?start=1000&end=2000&device=tv" and candidate
            // "...?start=LIVE&end=END&device=tv" give "...?start=1000&end=2000&device=tv".
            String path2 = unprotected.getUri().toString().replace("start=LIVE", extendedStart).replace("&end=END", extendedEnd);
            // The result keeps the incoming playback's other fields and takes only the URI, stream
            // format and DRM type from the candidate.
            playback = Playback.toBuilder(playback).withUri(path2).withStreamFormat(unprotected.getStreamFormat()).withDrmType(unprotected.getDrmType()).build();
        }
        // Without a usable candidate, the incoming playback is returned unchanged.
        return playback;
    }

    @Override
    public ViewListener getViewListener() {
        return sessionListener;
    }

    @Override
    public long getPosition() {
        // The reported position is the settings' timeoutMs value.
        return config.timeoutMs;
    }

    @Override
    public String resolveUrl(Playback video) {
        // URL resolution is delegated to the license provider.
        return urlResolver.resolveUrl(video);
    }

}
