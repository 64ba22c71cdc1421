/*
 * Collects per-session playback metrics from player callbacks and turns them into analytics
 * reports sent through an EventLogger. attach resets the metrics and sends a start report for the
 * playback's content type. onPrepared, onLoadingChanged, onPause, onPlay, onBandwidth, onVideoSize
 * and onMessage accumulate rights timing, startup time, pause gaps, throughput, switches and the
 * edge server, while onError records an error description and reports it. onIdle, onEnded or a
 * later attach close the session through reportSessionEnd, which sends a duration report for the
 * content type and a metrics Bundle under a "session_<type>_<format>" tag. The metrics live in
 * static fields, so every instance reads and writes the same session values, while the tracker,
 * handle and source belong to each instance.
 */
package app.playback.session;

import android.media.MediaCodec;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.Player;
import app.player.PlaybackListener;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.ErrorReport;
import com.dalrera.android.tv.v2.model.report.InfoReport;
import com.dalrera.android.tv.v2.model.sport.discover.DiscoverVideo;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * [AnalyticsListener] use to listen all player state interface.
 * Notify all event/error to use for analytics
 */
public class PlaybackAnalyticsListener implements PlaybackListener {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(PlaybackAnalyticsListener.class);

    /**
     * Wall-clock time of the current attach; zero means no session is open or it was already
     * reported, and onIdle and attach only close a session while it is nonzero.
     */
    private static long sessionStartTimeMs = 0;
    private static long loadStartTimeMs = 0;
    /**
     * Time of the last onPause; zero when not paused, so onPlay only adds a gap to
     * bufferingDurationMs after a real pause.
     */
    private static long pauseStartTimeMs = 0;
    /**
     * Sum of pause-to-play gaps in ms, reported as buffering_duration.
     */
    private static long bufferingDurationMs = 0;
    /**
     * Ms from session start to the first onPlay; it stays zero until then, which is what limits
     * onPlay's start report to once per session.
     */
    private static long startupTimeMs = 0;
    /**
     * Time of onPrepared, the start point that onLoadingChanged measures getRightsDurationMs from.
     */
    private static long rightsRequestTimeMs = 0;
    private static long getRightsDurationMs = 0;
    /**
     * Null until the first onLoadingChanged; only a non-null value is put into report bundles.
     */
    private static Boolean getRightsStatus = null;
    /**
     * Number of onVideoSize calls in this session, reported as switching_number.
     */
    private static int switchingCount = 0;
    /**
     * Running totals fed by onBandwidth; totalBytesLoaded above zero is the test attach and onIdle
     * use to decide a session loaded media and should be reported.
     */
    private static long totalLoadDurationMs = 0;
    private static long totalBytesLoaded = 0;
    /**
     * Average throughput in bits per millisecond, recomputed from the two totals on each
     * onBandwidth call.
     */
    private static long estimatedBandwidth = 0;
    /**
     * Description built by onError, cut to 30 characters when sent as http_error_code; empty means
     * no error was recorded in this session.
     */
    private static String errorMessage = "";
    private static String edgeServer = "";
    /**
     * Prefix joined with buildSessionName to form the tag of the end-of-session metrics report.
     */
    private static String sessionPrefix = "session_";
    /**
     * Tag of the report onPlay sends for live content on its first call in a session.
     */
    private static String sessionStartedEvent = "session_started";

    /**
     * Construct analytics listener
     */
    public PlaybackAnalyticsListener(EventLogger trk) {
        super();
        // The tracker may be null; every report in this class is skipped when it is.
        tracker = trk;
    }

    private EventLogger tracker;

    /**
     * Handle given to attach; onPlay and onError read the current playback from it, and onIdle
     * clears it.
     */
    private PlaybackHandle playerState;

    /**
     * Playback captured at attach and read by reportSessionEnd, so when attach closes an older
     * session that report still describes the older content.
     */
    private Playback currentSource;

    /**
     * Report session duration and playback quality metrics
     */
    private void reportSessionEnd() {
        long sessionEndTimeMs = System.currentTimeMillis();
        // Duration runs from sessionStartTimeMs to now; both end reports send it in whole seconds,
        // e.g. 125,400 ms becomes "125".
        long sessionDurationMs = sessionEndTimeMs - sessionStartTimeMs;
        // Zeroing the start marks the session as reported, so the guards in onIdle and attach skip
        // it afterwards.
        sessionStartTimeMs = 0;

        // Nothing is sent when there is no source or its type from getError is null; that type
        // picks which duration report goes out.
        if(currentSource!=null && currentSource.getError() != null) {
            Item contentItem = currentSource.getItem();
            // LIVE and LIVE_RESTART share the duration_live tag, with the item title as message,
            // or "undef" when there is no item.
            if(currentSource.getError() == Playback.ContentType.LIVE || currentSource.getError() == Playback.ContentType.LIVE_RESTART) {
                ErrorReport.Builder builder = ErrorReport.builder().setTag("duration_live")
                        .setMessage(contentItem!=null ? contentItem.getTitle() : "undef").setDetails(sessionDurationMs / 1000 + "");
                builder.setCode(1);

                AnalyticsTags.addLiveEventTags(builder, currentSource.getItem());

                if (tracker != null) {
                    tracker.report(builder.build());
                }
            } else if(currentSource.getError() == Playback.ContentType.REPLAY) {
                // Catch-up messages are chosen in order: provider name, then store id, then
                // "discover" for a DiscoverVideo, then "replay"; null or empty strings count as
                // missing.
                if (contentItem!=null && contentItem instanceof Content && (((Content)contentItem).getProviderName() != null) && (!((Content)contentItem).getProviderName().isEmpty())) {
                    ErrorReport.Builder builder = ErrorReport.builder().setTag("duration_catchup")
                            .setMessage(((Content)contentItem).getProviderName()).setDetails(sessionDurationMs / 1000 + "");
                    builder.setCode(1);

                    AnalyticsTags.addCatchupEventTags(builder, contentItem);
                    if (tracker != null) {
                        tracker.report(builder.build());
                    }
                } else if (contentItem!=null && contentItem instanceof Content && (((Content)contentItem).getStoreId() != null) && (!((Content)contentItem).getStoreId().isEmpty())) {
                    ErrorReport.Builder builder = ErrorReport.builder().setTag("duration_catchup")
                            .setMessage(((Content)contentItem).getStoreId()).setDetails(sessionDurationMs / 1000 + "");
                    builder.setCode(1);

                    AnalyticsTags.addCatchupEventTags(builder, contentItem);
                    if (tracker != null) {
                        tracker.report(builder.build());
                    }
                } else if (contentItem!= null && contentItem instanceof DiscoverVideo) {
                    ErrorReport.Builder builder = ErrorReport.builder().setTag("duration_catchup")
                            .setMessage("discover").setDetails(sessionDurationMs / 1000 + "");
                    builder.setCode(1);

                    AnalyticsTags.addCatchupEventTags(builder, contentItem);
                    if (tracker != null) {
                        tracker.report(builder.build());
                    }
                } else {
                    ErrorReport.Builder builder = ErrorReport.builder().setTag("duration_catchup")
                            .setMessage("replay").setDetails(sessionDurationMs / 1000 + "");
                    builder.setCode(1);

                    AnalyticsTags.addCatchupEventTags(builder, contentItem);
                    if (tracker != null) {
                        tracker.report(builder.build());
                    }
                }
            } else if(currentSource.getError() == Playback.ContentType.VOD) {
                // OTG and any type other than these four send no duration report but still reach
                // the metrics report below.
                ErrorReport.Builder builder = ErrorReport.builder().setTag("duration_vod")
                        .setMessage(contentItem!=null ? contentItem.getTitle() : "undef").setDetails(sessionDurationMs / 1000 + "");
                builder.setCode(1);

                AnalyticsTags.addVodEventTags(builder, contentItem);
                if (tracker != null) {
                    tracker.report(builder.build());
                }
            }

            // The metrics bundle is built for every known type, with durations cast to int and
            // engagement in seconds.
            Bundle b = new Bundle();
            b.putLong("engagement", sessionDurationMs / 1000);
            b.putInt("get_rights", (int) getRightsDurationMs);
            if (getRightsStatus != null) {
                b.putBoolean("get_rights_status", getRightsStatus);
            }
            b.putInt("startup_time", (int) startupTimeMs);
            b.putInt("buffering_duration", (int) bufferingDurationMs);
            // Only the buffering total and the session start time are cleared here. The other
            // metrics stay set until the next onSessionStart. Because the start time is zeroed, a
            // later onStop sees sessionStartTimeMs == 0 and does not report this session a second time.
            bufferingDurationMs = 0;

            // switching_number counts onVideoSize calls; estimated_bandwidth is the
            // bits-per-millisecond average from onBandwidth.
            b.putInt("switching_number", switchingCount);
            b.putLong("estimated_bandwidth", estimatedBandwidth);


            if (!TextUtils.isEmpty(errorMessage)) {
                // Only the first 30 characters are sent; "TYPE_SOURCE BehindLiveWindowException",
                // 37 characters long, is cut to its first 30.
                b.putString("http_error_code", errorMessage.substring(0, Math.min(30, errorMessage.length())));
            }
            if(contentItem!=null) {
                b.putString("content_name", contentItem.getTitle());
            } else {
                b.putString("content_name", "No content item");
            }

            // Empty when no onMessage arrived since attach reset it.
            b.putString("ncdn_edge_server", edgeServer);

            if (tracker != null) {
                // The tag joins the prefix and buildSessionName, e.g. a LIVE playback in DASH
                // gives "session_live_dash".
                ErrorReport.Builder builder = ErrorReport.builder().setTag(sessionPrefix + buildSessionName(currentSource)).setExtras(b);
                builder.setCode(0);
                tracker.report(builder.build());
            }
        }
    }

    /**
     * Begins a new session for the handle: an unreported session that loaded bytes is closed
     * first, then the shared metrics are reset and a start report is sent for the content type.
     */
    @Override
    public void attach(PlaybackHandle handle, Player player) {

        // A nonzero start time means a previous session was never reported. One that loaded media
        // is closed with its old values before the counters below are reset.
        if(sessionStartTimeMs!=0 && totalBytesLoaded>0) {
            onEnded();
        }
        playerState = handle;

        // Both clocks start at attach, so startup_time and engagement include the time before the
        // player is prepared.
        sessionStartTimeMs = System.currentTimeMillis();
        loadStartTimeMs = System.currentTimeMillis();
        pauseStartTimeMs = 0;
        bufferingDurationMs = 0;
        startupTimeMs = 0;
        switchingCount = 0;
        estimatedBandwidth = 0;
        totalLoadDurationMs = 0;
        totalBytesLoaded = 0;
        // Only the rights duration is reset; the rights status keeps its last value until the next
        // onLoadingChanged.
        getRightsDurationMs = 0;
        errorMessage = "";
        edgeServer = "";

        /**
         * Send analytics on session start
         */
        if (handle!=null) {
            // Any exception while reading the handle or building the start report is swallowed, so
            // it does not reach the caller of attach.
            try {
                if (handle.getProgress() != null && handle.getProgress().playback != null) {
                    if (handle.getProgress().playback != null && handle.getProgress().playback.getError() != null) {
                        // currentSource is only replaced when the playback has a non-null type;
                        // otherwise the earlier value stays for reportSessionEnd.
                        currentSource = handle.getProgress().playback;
                        Item contentItem = currentSource.getItem();
                        // Start tags are live_play, catchup_play and vod_play, matching the
                        // duration reports sent at session end.
                        if(currentSource.getError() == Playback.ContentType.LIVE || currentSource.getError() == Playback.ContentType.LIVE_RESTART) {
                            InfoReport.Builder builder = InfoReport.builder().setTag("live_play").setMessage(contentItem != null ? contentItem.getTitle() : "undef");
                            AnalyticsTags.addLiveEventTags(builder, contentItem);
                            if (tracker != null) {
                                tracker.report(builder.build());
                            }
                        } else if (currentSource.getError() == Playback.ContentType.REPLAY) {
                            // Same message order as the catch-up duration report: provider name,
                            // store id, "discover", then "replay".
                            if (contentItem!=null && contentItem instanceof Content && (((Content)contentItem).getProviderName() != null) && (!((Content)contentItem).getProviderName().isEmpty())) {
                                InfoReport.Builder builder = InfoReport.builder().setTag("catchup_play").setMessage(((Content)contentItem).getProviderName());
                                AnalyticsTags.addCatchupEventTags(builder, contentItem);
                                if (tracker != null) {
                                    tracker.report(builder.build());
                                }
                            } else if (contentItem!=null && contentItem instanceof Content && (((Content)contentItem).getStoreId() != null) && (!((Content)contentItem).getStoreId().isEmpty())) {
                                InfoReport.Builder builder = InfoReport.builder().setTag("catchup_play").setMessage(((Content)contentItem).getStoreId());
                                AnalyticsTags.addCatchupEventTags(builder, contentItem);
                                if (tracker != null) {
                                    tracker.report(builder.build());
                                }
                            } else if (contentItem!=null && contentItem instanceof DiscoverVideo) {
                                InfoReport.Builder builder = InfoReport.builder().setTag("catchup_play").setMessage("discover");
                                AnalyticsTags.addCatchupEventTags(builder, contentItem);
                                if (tracker != null) {
                                    tracker.report(builder.build());
                                }
                            } else {
                                InfoReport.Builder builder = InfoReport.builder().setTag("catchup_play").setMessage("replay");
                                AnalyticsTags.addCatchupEventTags(builder, contentItem);
                                if (tracker != null) {
                                    tracker.report(builder.build());
                                }
                            }
                        } else if(currentSource.getError() == Playback.ContentType.VOD) {
                            InfoReport.Builder builder = InfoReport.builder().setTag("vod_play").setMessage(contentItem != null ? contentItem.getTitle() : "undef");
                            AnalyticsTags.addVodEventTags(builder, contentItem);
                            if (tracker != null) {
                                tracker.report(builder.build());
                            }
                        }

                    }
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void onPrepared() {
        // Start of rights timing, e.g. onPrepared at 1,000 ms and onLoadingChanged at 1,350 ms
        // give get_rights 350.
        rightsRequestTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onBufferPercent(int state) {

    }

    @Override
    public void onSeek(long positionMs) {

    }

    @Override
    public void onProgress(PlaybackProgress event) {

    }

    @Override
    public void onPause() {
        // Marks the pause; the next onPlay adds the time since then to bufferingDurationMs.
        pauseStartTimeMs = System.currentTimeMillis();
    }

    /**
     * The first call in a session records startup time and, for live content, sends
     * session_started; every call then closes any open pause gap.
     */
    @Override
    public void onPlay() {
        if(startupTimeMs==0) {
            // E.g. attach at 10,000 ms and first onPlay at 12,400 ms give startup_time 2,400.
            startupTimeMs = System.currentTimeMillis() - sessionStartTimeMs;

            try {
                if (playerState != null && playerState.getProgress() != null && playerState.getProgress().playback!=null) {
                    if (playerState.getProgress().playback != null && playerState.getProgress().playback.getError() != null) {
                        // Only LIVE and LIVE_RESTART send session_started; other types just record
                        // the startup time.
                        if (playerState.getProgress().playback.getError().equals(Playback.ContentType.LIVE) || playerState.getProgress().playback.getError().equals(Playback.ContentType.LIVE_RESTART)) {
                            Bundle b = new Bundle();
                            b.putInt("get_rights", (int) getRightsDurationMs);
                            if (getRightsStatus != null) {
                                b.putBoolean("get_rights_status", getRightsStatus);
                            }
                            b.putInt("startup_time", (int) startupTimeMs);

                            if (!TextUtils.isEmpty(errorMessage)) {
                                b.putString("http_error_code", errorMessage.substring(0, Math.min(30, errorMessage.length())));
                            }
                            Item contentItem = playerState.getProgress().playback.getItem();
                            // content_name is only set for Content items; any other item leaves it
                            // out of this bundle.
                            if (contentItem != null && contentItem instanceof Content) {
                                b.putString("content_name", ((Content) contentItem).getTitle());
                            }

                            // Edge server is sent as is, empty when no onMessage arrived yet.
                            b.putString("ncdn_edge_server", edgeServer);

                            if (tracker != null) {
                                ErrorReport.Builder builder = ErrorReport.builder().setTag(sessionStartedEvent).setExtras(b);
                                builder.setCode(0);
                                tracker.report(builder.build());
                            }
                        }
                    }
                }
            } catch (Exception e) {}
        }

        if (pauseStartTimeMs != 0) {
            // E.g. pause at 30,000 ms and play at 32,500 ms add 2,500 ms; clearing the mark keeps
            // a second onPlay without a pause from adding it again.
            bufferingDurationMs += System.currentTimeMillis() - pauseStartTimeMs;
        }
        pauseStartTimeMs = 0;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onIdle() {
        // The end report goes out for any session that has loaded media and was not reported yet;
        // the idle state before the first load sends nothing.
        if(sessionStartTimeMs!=0 && totalBytesLoaded>0) {
            reportSessionEnd();
        }
        // Dropping the handle stops onPlay and onError from reading the old playback;
        // currentSource is kept.
        playerState = null;
    }

    @Override
    public void onEnded() {
        // Reports without the start-time and bytes checks that onIdle and attach apply.
        reportSessionEnd();
    }

    @Override
    public void onRelease() {

    }

    /**
     * Maps the playback's type to live, restart, replay, vod or otg; a null type, any other value
     * or an exception while reading it gives "unknown".
     */
    private static String sourceTypeName(Playback playback) {
        StringBuffer sessionName = new StringBuffer("");
        try {

            final Playback.ContentType errorReason = playback.getError();
            if(errorReason!=null) {
                switch (errorReason) {
                    case LIVE: {
                        sessionName.append("live");

                        break;
                    }
                    case LIVE_RESTART: {

                        sessionName.append("restart");

                        break;
                    }
                    case REPLAY: {
                        sessionName.append("replay");

                        break;
                    }
                    case VOD: {
                        sessionName.append("vod");
                        break;
                    }
                    case OTG: {
                        sessionName.append("otg");
                        break;
                    }
                    default: {
                        sessionName.append("unknown");
                        break;
                    }
                }
            } else {
                sessionName.append("unknown");
            }
        } catch (Exception e) {
            sessionName.append("unknown");
        }
        return sessionName.toString();
    }

    /**
     * Build session name from content type and stream format
     */
    private static String buildSessionName(Playback playback) {
        StringBuffer sessionName = new StringBuffer("");
        sessionName.append(sourceTypeName(playback));
        sessionName.append("_");
        try {

            // A null format makes the enum switch throw a NullPointerException, which the catch
            // turns into "unknown", e.g. LIVE with no format gives "live_unknown".
            Playback.StreamFormat format = playback.getStreamFormat();
            switch (format) {
                case HLS: {
                    sessionName.append("hls");

                    break;
                }
                case DASH: {

                    sessionName.append("dash");

                    break;
                }
                case SS: {
                    sessionName.append("ss");

                    break;
                }
                default: {
                    sessionName.append("unknown");
                    break;
                }
            }

        } catch (Exception e) {
            sessionName.append("unknown");
        }
        return sessionName.toString();
    }

    /**
     * Report any session error to analytics
     */
    @Override
    public void onError(Exception e) {



        // Get Video_Error of source
        errorMessage = "";

        // ExoPlayer errors are described from their type and cause; a type outside the three cases
        // below leaves errorMessage empty.
        if (e instanceof ExoPlaybackException) {
            ExoPlaybackException ex = (ExoPlaybackException)e;
            switch (ex.type) {
                case ExoPlaybackException.TYPE_SOURCE: {
                    Exception exception = ex.getSourceException();
                    // Falling behind the live window gets a fixed text with no exception message.
                    if(exception instanceof BehindLiveWindowException) {
                        errorMessage = "TYPE_SOURCE BehindLiveWindowException";
                    } else if (exception instanceof HttpDataSource.HttpDataSourceException) {
                        HttpDataSource.HttpDataSourceException httpError = (HttpDataSource.HttpDataSourceException)exception;
                        errorMessage = "TYPE_SOURCE " + httpError.getMessage();
                    } else {
                        errorMessage = "TYPE_SOURCE " + exception.getMessage();
                    }
                    break;
                }
                case ExoPlaybackException.TYPE_RENDERER: {

                    Exception exception = ex.getRendererException();
                    if (exception instanceof DrmSession.DrmSessionException) {
                        errorMessage = "DrmSessionException " + ((DrmSession.DrmSessionException)exception).getMessage();
                    } else if (exception instanceof MediaCodecRenderer.DecoderInitializationException) {
                        MediaCodecRenderer.DecoderInitializationException decoderInitError = (MediaCodecRenderer.DecoderInitializationException)exception;
                        // A null codecInfo means no decoder was chosen, so the text names the
                        // failed query or the MIME type lacking a decoder; otherwise it names the
                        // decoder that failed to start.
                        if (decoderInitError.codecInfo == null) {
                            if (decoderInitError.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                                errorMessage = "DecoderQueryException - Unable to query device decoders";
                            } else if (decoderInitError.secureDecoderRequired) {
                                errorMessage = "DecoderQueryException - No secure decoder for " + decoderInitError.mimeType;
                            } else {
                                errorMessage = "DecoderQueryException - No decoder for " + decoderInitError.mimeType;
                            }
                        } else {
                            errorMessage = "DecoderQueryException - Unable to instantiate decoder " + decoderInitError.codecInfo.name;
                        }
                    } else if (exception instanceof MediaCodec.CryptoException) {
                        errorMessage = "CryptoException " + ((MediaCodec.CryptoException) exception).getMessage();
                    } else {
                        errorMessage = "TYPE_RENDERER " + exception.getMessage();
                    }

                    break;
                }
                case ExoPlaybackException.TYPE_UNEXPECTED: {
                    Exception exception = ex.getUnexpectedException();
                    if(exception instanceof MediaCodec.CryptoException) {
                        errorMessage = "TYPE_UNEXPECTED " + "CryptoException " + ((MediaCodec.CryptoException) exception).getMessage();
                    } else {
                        errorMessage = "TYPE_UNEXPECTED " + exception.getMessage();
                    }
                    break;
                }
            }
        } else {
            // For other exceptions the raw message is kept, and it may be null.
            errorMessage = e.getMessage();
            // A message containing WC0201 sends only the ws_asgard report and returns before the
            // content error report; errorMessage keeps that text for later session reports.
            if(errorMessage!=null && (errorMessage.contains("WC0201"))) {
                ErrorReport.Builder builder = ErrorReport.builder().setTag("ws_asgard").setMessage("error").setDetails("WC0201");
                if (tracker != null) {
                    tracker.report(builder.build());
                }
                return;
            }
        }

        // The content error report is only sent for Content items of a live, replay or VOD type;
        // any failure here is swallowed.
        try {
            if (playerState != null && playerState.getProgress() != null) {
                Playback playback = playerState.getProgress().playback;
                if (playback != null && playback.getError() != null) {
                    Item contentItem = playback.getItem();
                    if (contentItem != null && contentItem instanceof Content) {
                        if (playback.getError() == Playback.ContentType.LIVE || playback.getError() == Playback.ContentType.LIVE_RESTART) {
                            ErrorReport.Builder builder = ErrorReport.builder().setTag("error").setMessage("live_play").setDetails(errorMessage);

                            AnalyticsTags.addLiveEventTags(builder, (Content) contentItem);
                            // Only live errors carry durationMs, the time since attach, and only
                            // while the session has not been reported yet.
                            if (sessionStartTimeMs > 0) {
                                long sessionDurationMs = System.currentTimeMillis() - sessionStartTimeMs;
                                builder.putExtra("durationMs", String.valueOf(sessionDurationMs));
                            }

                            builder.setCode(1);
                            if (tracker != null) {
                                tracker.report(builder.build());
                            }
                        } else if (playback.getError() == Playback.ContentType.REPLAY) {
                            ErrorReport.Builder builder = ErrorReport.builder().setTag("error").setMessage("catchup_play").setDetails(errorMessage);
                            builder.setCode(1);

                            AnalyticsTags.addCatchupEventTags(builder, (Content) contentItem);
                            if (tracker != null) {
                                tracker.report(builder.build());
                            }
                        } else if (playback.getError() == Playback.ContentType.VOD) {
                            ErrorReport.Builder builder = ErrorReport.builder().setTag("error").setMessage("vod_play").setDetails(errorMessage);
                            builder.setCode(1);

                            AnalyticsTags.addVodEventTags(builder, (Content) contentItem);
                            if (tracker != null) {
                                tracker.report(builder.build());
                            }
                        }
                    }
                }
            }
        } catch (Exception ce) {}
    }

    /**
     * Update bandwidth estimation
     */
    @Override
    public void onBandwidth(int elapsedMs, long bytes, long bitrateEstimate) {
        // Totals grow over the whole session, so the estimate is an average over all loads rather
        // than the last sample; bitrateEstimate is not used.
        totalLoadDurationMs+=elapsedMs;
        totalBytesLoaded+=bytes;

        if(totalLoadDurationMs!=0) {
            // E.g. 500,000 bytes over 2,000 ms gives 4,000,000 / 2,000 = 2,000; the zero check
            // avoids dividing by zero.
            estimatedBandwidth = totalBytesLoaded * 8 / totalLoadDurationMs;
        }
    }

    @Override
    public void onVideoSize(int fromBitRate, int toBitRate) {
        // Counts every call, whatever the bitrates passed in.
        switchingCount++;
    }

    /**
     * Set CDN edge server details
     */
    @Override
    public void onMessage(String edgeServerAddressPort) {
        // Each message overwrites the last; the final value is sent as ncdn_edge_server.
        edgeServer = edgeServerAddressPort;
    }

    @Override
    public void onLoadingChanged(boolean allowed) {
        // Measured from the last onPrepared; the result feeds get_rights in both session_started
        // and the session report.
        getRightsDurationMs = System.currentTimeMillis() - rightsRequestTimeMs;
        getRightsStatus = allowed;
    }

    /**
     * Set of tags added to analytics reports
     */
    public static class AnalyticsTags {

        /**
         * Some event can be empty. In this case nothing is added to the fields
         */
        public static void addLiveEventTags(ErrorReport.Builder builder, @Nullable Item content) {
            // Live tags are only added for Channel items; a null or other item leaves the builder
            // unchanged.
            if (content!= null && content instanceof Channel) {
                builder.putExtra("epgId", ((Channel) content).getLogoUrl());
                builder.putExtra("serviceId", ((Channel) content).getCode());
                builder.putExtra("isLimited", String.valueOf(((Channel) content).isStartOver()));
                builder.putExtra("mode", "device");
            }
        }

        /**
         * Catch-up tags need a Vod item; Content items that are not Vod get no tags.
         */
        public static void addCatchupEventTags(ErrorReport.Builder builder, @Nullable Item content) {
            if (content!= null && content instanceof Vod) {
                builder.putExtra("store.id", ((Vod) content).getStoreId());
                builder.putExtra("id", ((Vod) content).getId());
                builder.putExtra("title", ((Vod) content).getTitle());
                builder.putExtra("mode", "device");
            }
        }

        /**
         * Same four fields as the catch-up tags, used for VOD reports.
         */
        public static void addVodEventTags(ErrorReport.Builder builder, @Nullable Item content) {
            if (content!= null && content instanceof Vod) {
                builder.putExtra("store.id", ((Vod) content).getStoreId());
                builder.putExtra("id", ((Vod) content).getId());
                builder.putExtra("title", ((Vod) content).getTitle());
                builder.putExtra("mode", "device");
            }
        }

        /**
         * Some event can be empty. In this case nothing is added to the fields
         */
        public static void addLiveEventTags(InfoReport.Builder builder, @Nullable Item content) {
            // Twin of the ErrorReport version, used for the start reports built with
            // InfoReport.Builder.
            if (content!= null && content instanceof Channel) {
                builder.putExtra("epgId", ((Channel) content).getLogoUrl());
                builder.putExtra("serviceId", ((Channel) content).getCode());
                builder.putExtra("isLimited", String.valueOf(((Channel) content).isStartOver()));
                builder.putExtra("mode", "device");
            }
        }

        /**
         * Twin of the ErrorReport catch-up tags for InfoReport start reports.
         */
        public static void addCatchupEventTags(InfoReport.Builder builder, @Nullable Item content) {
            if (content!= null && content instanceof Vod) {
                builder.putExtra("store.id", ((Vod) content).getStoreId());
                builder.putExtra("id", ((Vod) content).getId());
                builder.putExtra("title", ((Vod) content).getTitle());
                builder.putExtra("mode", "device");
            }
        }

        /**
         * Twin of the ErrorReport VOD tags for InfoReport start reports.
         */
        public static void addVodEventTags(InfoReport.Builder builder, @Nullable Item content) {
            if (content!= null && content instanceof Vod) {
                builder.putExtra("store.id", ((Vod) content).getStoreId());
                builder.putExtra("id", ((Vod) content).getId());
                builder.putExtra("title", ((Vod) content).getTitle());
                builder.putExtra("mode", "device");
            }
        }
    }
}
