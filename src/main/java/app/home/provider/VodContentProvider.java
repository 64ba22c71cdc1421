/*
 * Turns channels, VOD items, event videos and discover videos into Playback descriptions, and
 * hands results back either through LiveData or through a LicenseListener. UI-thread entry points
 * route into resolveMediaContent, getLiveSession or postDiscoverStream. These pick a stream and
 * may run a purchase, a movie fetch or a current-program lookup on the background executor. They
 * then ask runDrmBuild for a DRM custom-data string before building the Playback. Background
 * results reach listeners through the notify helpers or LiveData.postValue, and one StreamCache,
 * shared by every token build, is what resolveUrl returns after blocking up to four seconds for a
 * rebuild.
 */
package app.home.provider;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import api.model.ErrorInfo;
import api.model.Offer;
import api.model.ProgramDetail;
import api.model.RequestHeaders;
import api.model.Stream;
import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.player.TimeshiftUtils;
import app.tv.mapper.CastTokenQuery;
import app.tv.mapper.PlaybackErrorCodes;
import app.tv.mapper.ResponseMapper;

import com.dalrera.android.tv.gaia.v2.ws.vod.GaiaV2VoDBrowsingApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.vod.Movie;
import com.dalrera.android.tv.gaia.v2.ws.vod.PurchaseRequest;
import com.dalrera.android.tv.gaia.v2.ws.vod.Entitlement;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.Session2;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.ErrorReport;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.model.sport.discover.DiscoverVideo;
import com.dalrera.android.tv.v2.model.sport.expertmode.EventVideo;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.AvailabilityProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.LicenseProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider.StreamType;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every request made through one instance shares the streamCache field, so a token built for one
 * item replaces the cached URL of another whenever the content type or content id differs.
 */
public class VodContentProvider implements LicenseProvider {

    private static final Logger LOG = LoggerFactory.getLogger(VodContentProvider.class);
    /**
     * Subtracted from program start times and added to durations before they go into timeshift
     * URLs; at 0 both leave the value unchanged, so a start of 90,000 ms stays 90,000 ms.
     */
    public static final long ZERO_TIMESTAMP = 0L;
    public static final boolean ENABLED = true;

    /**
     * Integer modes for static checking only, since the annotation is not kept at run time; the
     * one behaviour they change is the movie endpoint chosen in fetchMovie, where only MODE_ALT
     * differs.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMode {
        int MODE_DEFAULT = 0;
        int MODE_ALT = 1;
    }

    /**
     * Receives the program that urlResolver finds for a channel, on the background thread that ran
     * the lookup; the program can be null, which RestartCallback tolerates.
     */
    interface ContentCallback extends EventListener {
        void onProgram(Program program);
    }

    /**
     * runDrmBuild calls these on a background executor thread, so the implementations in this
     * class forward results through the notify helpers, the postRestart helpers or
     * LiveData.postValue. onSuccess receives the string produced by CastTokenQuery.buildQuery.
     */
    interface DrmCallback extends EventListener {
        void onSuccess(String customData);

        void onError(CastTokenQuery.TokenException exception);
    }

    /**
     * fetchMovie calls exactly one of these per request, on the background thread; onMovieError
     * covers HTTP errors, empty bodies and transport failures alike.
     */
    interface MovieCallback extends EventListener {
        void onMovieLoaded(Vod content, Movie movie);

        void onMovieError(Vod content);
    }

    /**
     * When a callback is given, purchaseContent calls exactly one of these per purchase:
     * onPurchased with the entitlement id, onError when a non-2xx error body converts without an
     * IOException, and onFailure for empty bodies, unreadable or missing error bodies and
     * transport failures.
     */
    interface PurchaseCallback extends EventListener {
        void onPurchased(String token);

        void onFailure(Exception exception);

        void onError(TvError error);
    }

    /**
     * Holds the most recent DRM custom-data URL together with the content type and id it was built
     * for; written from background threads by runDrmBuild and buildDrmData, and read by
     * resolveUrl.
     */
    private StreamCache streamCache = new StreamCache();

    /**
     * Fixed at construction; fetchMovie compares it against MODE_ALT to choose the movie endpoint.
     */
    private final @SourceMode
    int apiVersion;

    private ExecutorProvider executors;
    private ApplicationProvider application;
    private ProfileProvider profileProvider;
    private AvailabilityProvider drmSettings;
    /**
     * Left package-private so the static nested RestartListener can report through its provider.
     */
    EventLogger eventSink;
    private ErrorReporter repository;
    /**
     * Resolves a channel to its current Program for the live-restart path; called only from
     * runStreamLookup on a background thread.
     */
    private ProgramResolver urlResolver;
    private GaiaApiClient apiFactory;

    /**
     * Obtained once from apiFactory in the constructor and reused for purchase and movie calls.
     */
    private GaiaV2VoDBrowsingApiWebService vodWebService;

    /**
     * Uses MODE_DEFAULT, so fetchMovie always takes the first movie endpoint.
     */
    public VodContentProvider(ExecutorProvider executors, GaiaApiClient apiFactory, ApplicationProvider application,
                              ProfileProvider profileProvider, AvailabilityProvider drmSettings, EventLogger eventSink, ErrorReporter repository, @NonNull ProgramResolver urlResolver) {
        this(executors, apiFactory, application, profileProvider, drmSettings, eventSink, repository, urlResolver, SourceMode.MODE_DEFAULT);
    }


    public VodContentProvider(ExecutorProvider executors, GaiaApiClient apiFactory, ApplicationProvider application,
                              ProfileProvider profileProvider, AvailabilityProvider drmSettings, EventLogger eventSink, ErrorReporter repository, @NonNull ProgramResolver urlResolver, @SourceMode int apiVersion) {
        this.executors = executors;
        this.application = application;
        this.profileProvider = profileProvider;
        this.eventSink = eventSink;
        this.repository = repository;
        this.apiFactory = apiFactory;
        // apiFactory must be non-null here; it is also kept afterwards for its response converter,
        // which parses error bodies.
        this.vodWebService = this.apiFactory.getVodBrowsingApiWebService();
        this.urlResolver = urlResolver;
        this.drmSettings = drmSettings;
        this.apiVersion = apiVersion;
    }

    /**
     * Blocking purchase of one offer; it runs only through runPurchase on the background executor,
     * and the callback is invoked on that same thread. Every call reports one RequestResult to
     * eventSink, marked success for a 2xx response and failure otherwise.
     */
    @WorkerThread
    private void purchaseContent(String offerId, PurchaseCallback callback) {
        PurchaseRequest request = new PurchaseRequest();
        request.setOfferId(offerId);
        request.setDeviceId(application.getDeviceId());
        request.setDeviceName(application.getBluetoothName());
        request.setOsName("Android");
        request.setOsVersion(application.getOsVersion());
        request.setDeviceType(CastTokenQuery.deviceTypeName(application.isTablet()));
        request.setDeviceResolution(CastTokenQuery.screenResolution(application.getApplication()));

        // The tag and request id label this call in the reported RequestResult; setAttempt later
        // records the HTTP status code.
        final RequestResult.Builder resultBuilder = RequestResult.builder().setTag("gaia").setRequestId("purchase_v1");
        final Call<Entitlement> call = vodWebService.purchase(request, RequestHeaders.getHeaders(profileProvider));
        try {
            // execute() blocks until the HTTP exchange ends, which is why this method must stay
            // off the main thread.
            final Response<Entitlement> response = call.execute();
            resultBuilder.setAttempt(response.code());
            // The success result is reported before the body is checked, so a 2xx with an empty
            // body is logged as a success even though the callback receives onFailure.
            if (response.isSuccessful()) {
                final Entitlement purchase = response.body();
                eventSink.report(resultBuilder.withSuccess().build());

                if (callback != null) {
                    if (purchase == null) {
                        callback.onFailure(new Exception("purchase().onResponse() - purchase is empty"));
                    } else {
                        callback.onPurchased(purchase.getEntitlementId());
                    }
                }
            } else {
                final ResponseBody responseError = response.errorBody();
                resultBuilder.setAttempt(response.code());

                if (responseError != null) {
                    try {
                        // Parses the error body into ErrorInfo with the client's converter; its
                        // internal message, when present, is attached to the failure report.
                        final ErrorInfo error =
                                apiFactory.getResponseConverter().convert(
                                        responseError);
                        if (error != null) {
                            resultBuilder.setMessage(error.getInternalMessage());
                        }

                        // An access-denied error becomes a MAX_DEVICES TvError that is stored in
                        // the error repository as well as passed to the callback; every other
                        // converted error reaches onError with a generic message naming the offer
                        // id.
                        if (PlaybackErrorCodes.isAccessDenied(error)) {
                            final TvError tvError =
                                    TvError.builder()

                                            .withErrorCode(TvError.ErrorCode.MAX_DEVICES)
                                            .withData(error).build();

                            repository.addError(tvError);
                            if (callback != null) callback.onError(tvError);
                        } else {
                            if (callback != null) {
                                callback.onError(TvError.builder()
                                        .withMessage("purchase(" + offerId + ").onResponse().!isSuccessful()")
                                        .withData(error).build());
                            }
                        }
                    } catch (IOException ioe) {
                        resultBuilder.setError(ioe);

                        if (callback != null) {
                            callback.onFailure(new Exception("purchase().onResponse().!isSuccessful() - HTTP " + response.code() + " - No error body", ioe));
                        }
                    }
                } else if (callback != null) {
                    callback.onFailure(new Exception("purchase().onResponse().!isSuccessful() - HTTP " + response.code() + " - No error body"));
                }

                // On each non-2xx path the failure result is reported after the callback has
                // already run.
                eventSink.report(resultBuilder.withFailure().build());
            }
        } catch (IOException ioe) {
            eventSink.report(resultBuilder.withFailure().setError(ioe).build());

            if (callback != null) {
                callback.onFailure(new Exception("purchase().onFailure()"));
            }
        }
    }

    /**
     * Builds a restart session for a program on a channel; the LiveData may be filled
     * synchronously with setValue, so this must be called on the main thread.
     */
    @Override
    @UiThread
    public LiveData<Response2<Session2>> getLiveSession(@NonNull Channel channel, @NonNull Program program, StreamType streamType) {
        final MutableLiveData<Response2<Session2>> data = new MutableLiveData<>();

        // Both sides are epoch milliseconds; a program that starts after now cannot be restarted
        // and gets an error straight away.
        if (program.getStartTime() > System.currentTimeMillis()) {
            data.setValue(new Response2<>(TvError.builder()

                    .withMessage("Program in the future")
                    .build()));
        } else {
            resolveRestartStream(channel, program, streamType, data);
        }


        return data;
    }

    /**
     * Wraps the playback in a Session2 with the given start position and duration. setValue is
     * legal only on the main thread, so callers on other threads, such as the DRM callback in
     * resolveRestartStream, go through postValue, which delivers later on the main thread.
     */
    private void postRestartStream(@NonNull Channel channel, @NonNull Program restartProgram, Playback playback, long pip, long ttl, boolean isSeekable, MutableLiveData<Response2<Session2>> data) {
        final Session2 session = Session2.builder()
                .withContent(channel)
                .withMetadata(restartProgram)
                .withPlayback(playback)
                .withStartPosition(pip)
                .withDuration(ttl)
                .withReplay(isSeekable)
                .build();

        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            data.setValue(new Response2<>(session));
        } else {
            data.postValue(new Response2<>(session));
        }
    }

    private void postRestartError(@NonNull Channel channel, @NonNull Program restartProgram, String error, MutableLiveData<Response2<Session2>> data) {
        // Same thread choice as postRestartStream; the posted error carries only the message.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            data.setValue(new Response2<>(TvError.builder()

                    .withMessage(error)
                    .build()));
        } else {
            data.postValue(new Response2<>(TvError.builder()

                    .withMessage(error)
                    .build()));
        }
    }

    /**
     * Chooses a stream for the channel, derives the restart or live URL for the program and
     * finishes through runDrmBuild; each path ends in one postRestartStream or postRestartError
     * call.
     */
    private void resolveRestartStream(@NonNull Channel channel, @NonNull Program program, StreamType streamType, MutableLiveData<Response2<Session2>> data) {
        final Playback.PlaybackBuilder builder = Playback.builder()
                .withItem(channel);

        // selectStream prefers a Widevine DASH stream when DASH is supported; a missing stream or
        // URI ends the request.
        final Playback stream = selectStream(streamType, channel.getStreams());
        if (stream == null || stream.getUri() == null) {
            postRestartError(channel, program, "computeRestartContentForProgram({}) - No streams for Channel", data);
            return;
        }

        final String url;
        final Playback.ContentType contentType;

        // Only URLs holding both the start=LIVE and &end=END markers are rewritten: the URL goes
        // through TimeshiftUtils.replaceStartTime with the program start, and the result through
        // replaceEndTime with the program duration in milliseconds.
        if (stream.getUri().toString().contains("start=LIVE") && stream.getUri().toString().contains("&end=END")) {
            // Extrapolate a restartable stream
            final long startPosition = program.getStartTime() - ZERO_TIMESTAMP;
            final String timeShiftUrl = TimeshiftUtils.replaceStartTime(stream.getUri().toString(), startPosition);
            final long endPosition = program.getDurationMs() + ZERO_TIMESTAMP;
            url = TimeshiftUtils.replaceEndTime(timeShiftUrl, endPosition);

            // Both branches use LIVE_RESTART; a program that is no longer live also gets the
            // VIRTUAL_ENTITLEMENT_RESTART_NOT_LIVE entitlement on the builder.
            if (program.isLive()) {
                contentType = Playback.ContentType.LIVE_RESTART;
            } else {
                contentType = Playback.ContentType.LIVE_RESTART;
                builder.withEntitlement("VIRTUAL_ENTITLEMENT_RESTART_NOT_LIVE");
            }
        } else if (program.isLive()) {
            url = stream.getUri().toString();
            contentType = Playback.ContentType.LIVE;
        } else {
            // A past program on a channel without markers has no playable URL, which the isEmpty
            // check below turns into "Stream not found".
            url = null;
            contentType = null;
        }

        if (!TextUtils.isEmpty(url)) {
            // withError takes the content type chosen above.
            builder.withError(contentType);
            builder.withUri(url);
            builder.withStreamFormat(stream.getStreamFormat());
            builder.withDrmType(stream.getDrmType());

            // Both are passed to Session2 as start position and duration, so restart sessions
            // always start at position 0 with duration 0.
            final long pip = 0;
            final long ttl = 0;

            // The token is built on a background thread with no content id; because the callback
            // runs there too, postRestartStream and postRestartError take their postValue branch.
            runDrmBuild(contentType, null, new DrmCallback() {
                @Override
                public void onSuccess(String customData) {
                    builder.withToken(customData);
                    Playback playback = builder.build();
                    postRestartStream(channel, program, playback, pip, ttl, true, data);
                }

                @Override
                public void onError(CastTokenQuery.TokenException exception) {
                    postRestartError(channel, program, "Unable to build DRM CustomData", data);
                }

            });
        } else {
            postRestartError(channel, program, "Stream not found", data);
        }
    }

    /**
     * Blocking; it runs only through runFetchMovie. With no callback nothing is requested.
     * MODE_ALT chooses the second movie endpoint and every other mode uses the first. A successful
     * response with an empty body ends in onMovieError.
     */
    @WorkerThread
    private void fetchMovie(Vod vod, MovieCallback callback) {
        if (callback == null) {
            return;
        }

        final Call<Movie> call;
        if (this.apiVersion != SourceMode.MODE_ALT) {
            call = vodWebService.getMovie(vod.getId(), RequestHeaders.getHeaders(profileProvider));
        } else {
            call = vodWebService.getMovieV2(vod.getId(), RequestHeaders.getHeaders(profileProvider));
        }

        try {
            final Response<Movie> response = call.execute();
            if (response.isSuccessful()) {
                final Movie movie = response.body();
                if (movie == null) {
                    callback.onMovieError(vod);
                } else {
                    callback.onMovieLoaded(vod, movie);
                }
            } else {
                final ResponseBody responseError = response.errorBody();
                if (responseError != null) {
                    try {
                        final ErrorInfo error =
                                apiFactory.getResponseConverter().convert(
                                        responseError);
                    } catch (IOException ignored) {
                    }
                }

                // Any non-2xx response ends here, whether or not the error body could be parsed.
                callback.onMovieError(vod);
            }
        } catch (IOException ioe) {
            // A transport failure is treated like an HTTP error, so callers see onMovieError
            // either way.
            callback.onMovieError(vod);
        }
    }

    /**
     * Same as getSecuredPlayback without forcing the restart check.
     */
    @Override
    @UiThread
    public LiveData<Response2<Playback>> getPlayback(final Content content, final StreamType streamType) {
        return getSecuredPlayback(content, streamType, false);
    }

    /**
     * forceRestart lets a channel try the restart path even when drmSettings reports it
     * unavailable. The listener below uses setValue because resolveMediaContent hands every result
     * to the listener through the notify helpers, which call it directly on the main thread or
     * through the executor provider's main-thread executor.
     */
    @UiThread
    @Override
    public LiveData<Response2<Playback>> getSecuredPlayback(final Content content, final StreamType streamType, boolean forceRestart) {
        final MutableLiveData<Response2<Playback>> liveData = new MutableLiveData<>();
        resolveMediaContent(content, streamType, new LicenseListener() {
            @UiThread
            @Override
            public void onPlayback(Content content, StreamType streamType, Playback reply) {
                final Response2<Playback> response = new Response2<>(reply);
                liveData.setValue(response);
            }

            @UiThread
            @Override
            public void onFailure(Content content, StreamType streamType, String message) {
                final Exception error = new Exception(message);
                liveData.setValue(new Response2<>(error));
            }

            @UiThread
            @Override
            public void onException(Content content, StreamType streamType, String message, Exception exception) {
                final Exception error = new Exception(message, exception);
                liveData.setValue(new Response2<>(error));
            }

            @UiThread
            @Override
            public void onTvError(Content content, StreamType streamType, TvError error) {
                liveData.setValue(new Response2<>(error));
            }
        }, forceRestart);
        return liveData;
    }

    /**
     * postDiscoverStream fills the returned LiveData only through postValue, so its value arrives
     * after this method returns.
     */
    @Override
    public LiveData<Response2<Playback>> selectPlayback(@NonNull List<Playback> streams, StreamType streamType) {
        final MutableLiveData<Response2<Playback>> liveData = new MutableLiveData<>();

        postDiscoverStream(streams, streamType, liveData);

        return liveData;
    }

    /**
     * Passes forceStart as false: the channel restart check then runs only when drmSettings says
     * it is available.
     */
    @Override
    @UiThread
    public void requestPlayback(final Content content, final StreamType streamType, final LicenseListener callback) {
        resolveMediaContent(content, streamType, callback, false);
    }

    /**
     * Dispatches on the runtime type of content: Channel, Vod, EventVideo and DiscoverVideo each
     * have a branch, and anything else, including null, ends as "Unknown item instance". A null
     * callback means nothing happens at all. Problems are reported to eventSink before the
     * listener is notified.
     */
    @UiThread
    private void resolveMediaContent(final Content content, final StreamType streamType, final LicenseListener callback, boolean forceStart) {
        if (callback == null) {
            return;
        }

        // This one builder is filled step by step here and by the asynchronous callbacks later,
        // then built once on each successful path.
        final Playback.PlaybackBuilder builder = Playback.builder()
                .withItem(content);

        // Channel
        if (content instanceof Channel) {
            builder.withError(Playback.ContentType.LIVE);
            final Channel channel = (Channel) content;
            // A channel with a null stream list is rejected as "Unknown Channel object" without an
            // event report.
            if (channel.getStreams() != null) {
                final Playback stream = selectStream(streamType, channel.getStreams());
                if (stream == null || stream.getUri() == null) {
                    // Neither a usable stream nor a URI was found; the event report and the
                    // listener failure both happen before any background work.
                    final ErrorReport.Builder eventBuilder =
                            ErrorReport.builder()
                                    .putExtra("type", "error")
                                    .setTag("player_live")
                                    .setMessage("No streams for Channel " + ((content != null) ? content.getTitle() : ""));
                    eventSink.report(eventBuilder.build());
                    notifyStreamError(callback, content, streamType, "getMediaContent({}) - No streams for Channel");
                    return;
                }

                // The live URL is set first; RestartCallback overwrites it with the timeshift URL
                // only if a current program is found.
                builder.withUri(stream.getUri().toString());
                builder.withStreamFormat(stream.getStreamFormat());
                builder.withDrmType(stream.getDrmType());

                // Restart is tried when drmSettings is non-null and available, or when forceStart
                // is set, and only if the URL carries both markers. Example: a URL containing
                // start=LIVE&end=END with forceStart true triggers the program lookup, while the
                // same URL with forceStart false and no available setting takes the plain LIVE
                // token path below.
                boolean asRestartTested = false;
                if ((drmSettings != null && drmSettings.isAvailable()) || forceStart) {
                    final String url = stream.getUri().toString();
                    if (url.contains("start=LIVE") && url.contains("&end=END")) {
                        final RestartCallback callerCallback = new RestartCallback(this, stream.getUri(), builder, content, callback, streamType);
                        runStreamLookup(channel, callerCallback);
                        asRestartTested = true;
                    }
                }

                // No restart lookup was started, so a LIVE token is built with no content id and
                // the listener gets the finished playback.
                if (!asRestartTested) {
                    runDrmBuild(Playback.ContentType.LIVE, null, new DrmCallback() {
                        @Override
                        public void onSuccess(String customData) {
                            builder.withToken(customData);
                            final Playback playback = builder.build();
                            notifyStreamReady(callback, content, streamType, playback);
                        }

                        @Override
                        public void onError(CastTokenQuery.TokenException exception) {
                            // When the device is offline the report carries the no-network flag
                            // and the cause but no message; the Vod, EventVideo, DiscoverVideo and
                            // unknown-type reports below use the same split.
                            if (isNetworkAvailable()) {
                                final ErrorReport.Builder eventBuilder =
                                        ErrorReport.builder()
                                                .putExtra("type", "error")
                                                .setTag("player_live")
                                                .setMessage("Unable to build DRM CustomData " + ((content != null) ? content.getTitle() : "")).setCause(exception);
                                eventSink.report(eventBuilder.build());
                            } else {
                                final ErrorReport.Builder eventBuilder =
                                        ErrorReport.builder()
                                                .putExtra("type", "error")
                                                .setTag("player_live")
                                                .withNoNetwork()
                                                .setCause(exception);
                                eventSink.report(eventBuilder.build());
                            }
                            notifyStreamFailure(callback, content, streamType, "Unable to build DRM CustomData", exception);
                        }
                    });
                }
            } else {
                notifyStreamError(callback, content, streamType, "Unknown Channel object");
            }
        }
        // Vod
        else if (content instanceof Vod) {
            final Vod vod = (Vod) content;
            final Playback.ContentType contentType;
            // Only VOD and REPLAY are playable; any other content type is reported and rejected
            // before a builder type is set.
            switch (vod.getContentType()) {
                case VOD:
                    contentType = Playback.ContentType.VOD;
                    break;
                case REPLAY:
                    contentType = Playback.ContentType.REPLAY;
                    break;
                default:
                    if (isNetworkAvailable()) {
                        final ErrorReport.Builder eventBuilder =
                                ErrorReport.builder()
                                        .putExtra("type", "error")
                                        .setTag("player_vod")
                                        .setMessage("Bad Product item type " + ((content != null) ? content.getTitle() : ""));
                        eventSink.report(eventBuilder.build());
                    } else {
                        final ErrorReport.Builder eventBuilder =
                                ErrorReport.builder()
                                        .putExtra("type", "error")
                                        .setTag("player_vod")
                                        .withNoNetwork();
                        eventSink.report(eventBuilder.build());
                    }
                    notifyStreamError(callback, content, streamType, "Bad Product item type");
                    return;

            }
            builder.withError(contentType);
            // A Vod without its content item object is first completed by fetching the movie, in
            // the else branch at the end.
            if (vod.getContentItemObject() != null) {
                if (vod.getContentItemObject() instanceof ProgramDetail) {
                    final ProgramDetail detail = (ProgramDetail) vod.getContentItemObject();

                    final List<Offer> offersList = detail.getOffers();
                    // Only the first offer is used and its streams go to ResponseMapper; a null or
                    // empty offer list ends as "No Offers for product".
                    if (offersList != null && offersList.size() > 0) {
                        final Offer offer = offersList.get(0);
                        final List<Stream> streams = offer.getStreams();

                        // Get best stream for device
                        try {
                            // ResponseMapper.selectBestStream fills the builder from the offer's
                            // streams; any exception it throws is treated as the product having no
                            // streams.
                            ResponseMapper.selectBestStream(streams, streamType, builder);
                        } catch (Exception ex) {
                            if (isNetworkAvailable()) {
                                final ErrorReport.Builder eventBuilder =
                                        ErrorReport.builder()
                                                .putExtra("type", "error")
                                                .setTag("player_vod")
                                                .setMessage("No streams for Product " + ((content != null) ? content.getTitle() : ""))
                                                .setCause(ex);
                                eventSink.report(eventBuilder.build());
                            } else {
                                final ErrorReport.Builder eventBuilder =
                                        ErrorReport.builder()
                                                .putExtra("type", "error")
                                                .setTag("player_vod")
                                                .withNoNetwork()
                                                .setCause(ex);
                                eventSink.report(eventBuilder.build());
                            }
                            notifyStreamError(callback, content, streamType, "No streams for Product");
                            return;
                        }

                        // Try to get a DRM Session with CustomData
                        final DrmCallback drmCallback = new DrmCallback() {
                            @Override
                            public void onSuccess(String customData) {
                                builder.withToken(customData);
                                final Playback playback = builder.build();
                                notifyStreamReady(callback, content, streamType, playback);
                            }

                            @Override
                            public void onError(CastTokenQuery.TokenException exception) {
                                if (isNetworkAvailable()) {
                                    final ErrorReport.Builder eventBuilder =
                                            ErrorReport.builder()
                                                    .putExtra("type", "error")
                                                    .setTag("player_vod")
                                                    .setMessage("Unable to build DRM CustomData " + ((content != null) ? content.getTitle() : "")).setCause(exception);
                                    eventSink.report(eventBuilder.build());
                                } else {
                                    final ErrorReport.Builder eventBuilder =
                                            ErrorReport.builder()
                                                    .putExtra("type", "error")
                                                    .setTag("player_vod")
                                                    .withNoNetwork()
                                                    .setCause(exception);
                                    eventSink.report(eventBuilder.build());
                                }
                                notifyStreamFailure(callback, content, streamType, "Unable to build DRM CustomData", exception);
                            }
                        };

                        // contentType can only be REPLAY or VOD here because the earlier switch
                        // returned for anything else. REPLAY builds a token directly with no
                        // content id; VOD first purchases the offer and then uses the returned
                        // entitlement id both as the builder's entitlement and as the content id
                        // for the token.
                        switch (contentType) {
                            case REPLAY:
                                runDrmBuild(contentType, null, drmCallback);
                                break;
                            // VOD MODE - Trigger payment before
                            case VOD:
                                runPurchase(offer.getId(), new PurchaseCallback() {

                                    @Override
                                    public void onPurchased(String playbackSession) {
                                        builder.withEntitlement(playbackSession);
                                        runDrmBuild(contentType, playbackSession, drmCallback);
                                    }

                                    @Override
                                    public void onFailure(Exception exception) {
                                        if (isNetworkAvailable()) {
                                            final ErrorReport.Builder eventBuilder =
                                                    ErrorReport.builder()
                                                            .putExtra("type", "error")
                                                            .setTag("player_vod")
                                                            .setMessage("Unable to purchase " + ((content != null) ? content.getTitle() : "")).setCause(exception);
                                            eventSink.report(eventBuilder.build());
                                        } else {
                                            final ErrorReport.Builder eventBuilder =
                                                    ErrorReport.builder()
                                                            .putExtra("type", "error")
                                                            .setTag("player_vod")
                                                            .withNoNetwork()
                                                            .setCause(exception);
                                            eventSink.report(eventBuilder.build());
                                        }
                                        notifyStreamFailure(callback, content, streamType, "Unable to purchase", exception);
                                    }

                                    @Override
                                    public void onError(TvError error) {
                                        if (isNetworkAvailable()) {
                                            final ErrorReport.Builder eventBuilder =
                                                    ErrorReport.builder()
                                                            .putExtra("type", "error")
                                                            .setTag("player_vod")
                                                            .setMessage("Unable to purchase " + ((content != null) ? content.getTitle() : "")).setError(error);
                                            eventSink.report(eventBuilder.build());
                                        } else {
                                            final ErrorReport.Builder eventBuilder =
                                                    ErrorReport.builder()
                                                            .putExtra("type", "error")
                                                            .setTag("player_vod")
                                                            .withNoNetwork()
                                                            .setError(error);
                                            eventSink.report(eventBuilder.build());
                                        }
                                        // Server-described purchase errors, including the
                                        // MAX_DEVICES case, reach the listener as onTvError
                                        // instead of onException.
                                        notifyMediaError(callback, content, streamType, error);
                                    }
                                });
                                break;
                        }
                    } else {
                        if (isNetworkAvailable()) {
                            final ErrorReport.Builder eventBuilder =
                                    ErrorReport.builder()
                                            .putExtra("type", "error")
                                            .setTag("player_vod")
                                            .setMessage("No Offers for product " + ((content != null) ? content.getTitle() : ""));
                            eventSink.report(eventBuilder.build());
                        } else {
                            final ErrorReport.Builder eventBuilder =
                                    ErrorReport.builder()
                                            .putExtra("type", "error")
                                            .setTag("player_vod")
                                            .withNoNetwork();
                            eventSink.report(eventBuilder.build());
                        }
                        notifyStreamError(callback, content, streamType, "No Offers for product");
                    }
                } else {
                    if (isNetworkAvailable()) {
                        final ErrorReport.Builder eventBuilder =
                                ErrorReport.builder()
                                        .putExtra("type", "error")
                                        .setTag("player_vod")
                                        .setMessage("Unknown Product object " + ((content != null) ? content.getTitle() : ""));
                        eventSink.report(eventBuilder.build());
                    } else {
                        final ErrorReport.Builder eventBuilder =
                                ErrorReport.builder()
                                        .putExtra("type", "error")
                                        .setTag("player_vod")
                                        .withNoNetwork();
                        eventSink.report(eventBuilder.build());
                    }
                    notifyStreamError(callback, content, streamType, "Unknown Product object");
                }
            } else {
                // The loaded movie is attached and resolution starts over through
                // requestPlayback. That call passes forceStart as false, which has no effect
                // on Vods.
                runFetchMovie(vod, new MovieCallback() {
                    @Override
                    public void onMovieLoaded(Vod vod, Movie movie) {
                        // The loaded movie becomes the Vod's content item object, and the same
                        // listener and stream type are reused for the second pass.
                        final Vod newVod = new Vod.VodBuilder(vod).setContentItemObject(movie).build();
                        requestPlayback(newVod, streamType, callback);
                    }

                    @Override
                    public void onMovieError(Vod vod) {
                        if (isNetworkAvailable()) {
                            final ErrorReport.Builder eventBuilder =
                                    ErrorReport.builder()
                                            .putExtra("type", "error")
                                            .setTag("player_vod")
                                            .setMessage("No Product object and unable to resolve it " + ((vod != null) ? vod.getTitle() : ""));
                            eventSink.report(eventBuilder.build());
                        } else {
                            final ErrorReport.Builder eventBuilder =
                                    ErrorReport.builder()
                                            .putExtra("type", "error")
                                            .setTag("player_vod")
                                            .withNoNetwork();
                            eventSink.report(eventBuilder.build());
                        }
                        notifyStreamError(callback, vod, streamType, "No Product object and unable to resolve it");
                    }
                });
            }
        }
        // Event video
        else if (content instanceof EventVideo) {
            Playback selectedStream = null;
            final EventVideo event = (EventVideo) content;
            for (Playback playback : event.getMediaStreams()) {
                if (playback.getStreamFormat() != Playback.StreamFormat.DASH) {
                    if (selectedStream == null) {
                        selectedStream = playback;
                        continue;
                    }
                    if (playback.getStreamFormat() != Playback.StreamFormat.SS
                            || playback.getStreamFormat() == Playback.StreamFormat.DASH) {
                        continue;
                    }
                    if (streamType == StreamProvider.StreamType.DASH_SUPPORTED) {
                        selectedStream = playback;
                        continue;
                    }
                } else if (streamType != StreamProvider.StreamType.DASH_SUPPORTED) {
                    continue;
                }
                selectedStream = playback;
                break;
            }

            // Event videos play as REPLAY without DRM, so no token is built and the listener is
            // notified without any background step.
            if (selectedStream != null && selectedStream.getUri() != null) {
                builder.withItem(content);
                builder.withError(Playback.ContentType.REPLAY);
                builder.withUri(selectedStream.getUri().toString());
                builder.withStreamFormat(selectedStream.getStreamFormat());
                builder.withDrmType(Playback.DrmType.NONE);

                final Playback playback = builder.build();
                notifyStreamReady(callback, content, streamType, playback);
            } else {
                if (isNetworkAvailable()) {
                    final ErrorReport.Builder eventBuilder =
                            ErrorReport.builder()
                                    .putExtra("type", "error")
                                    .setTag("player_vod")
                                    .setMessage("No streams for TimelineEvent " + ((content != null) ? content.getTitle() : ""));
                    eventSink.report(eventBuilder.build());
                } else {
                    final ErrorReport.Builder eventBuilder =
                            ErrorReport.builder()
                                    .putExtra("type", "error")
                                    .setTag("player_vod")
                                    .withNoNetwork();
                    eventSink.report(eventBuilder.build());
                }
                notifyStreamError(callback, content, streamType, "No streams for Discover");
            }
        } else if (content instanceof DiscoverVideo) {
            // Uses the same selection rule as the EventVideo branch, over the list returned by
            // getDefaultProviderImage.
            final DiscoverVideo discoverVideo = (DiscoverVideo) content;
            Playback selectedStream = null;

            for (Playback playback : discoverVideo.getDefaultProviderImage()) {
                if (playback.getStreamFormat() != Playback.StreamFormat.DASH) {
                    if (selectedStream == null) {
                        selectedStream = playback;
                        continue;
                    }
                    if (playback.getStreamFormat() != Playback.StreamFormat.SS
                            || playback.getStreamFormat() == Playback.StreamFormat.DASH) {
                        continue;
                    }
                    if (streamType == StreamProvider.StreamType.DASH_SUPPORTED) {
                        selectedStream = playback;
                        continue;
                    }
                } else if (streamType != StreamProvider.StreamType.DASH_SUPPORTED) {
                    continue;
                }
                selectedStream = playback;
                break;
            }

            if (selectedStream != null && selectedStream.getUri() != null) {
                builder.withItem(discoverVideo);
                builder.withError(Playback.ContentType.REPLAY);
                builder.withUri(selectedStream.getUri().toString());
                builder.withStreamFormat(selectedStream.getStreamFormat());
                // Unlike event videos, discover videos are always marked Widevine and need a
                // REPLAY token before the listener is notified.
                builder.withDrmType(Playback.DrmType.WIDEVINE);

                final DrmCallback drmCallback = new DrmCallback() {
                    @Override
                    public void onSuccess(String customData) {
                        builder.withToken(customData);
                        final Playback playback = builder.build();
                        notifyStreamReady(callback, content, streamType, playback);
                    }

                    @Override
                    public void onError(CastTokenQuery.TokenException exception) {
                        if (isNetworkAvailable()) {
                            final ErrorReport.Builder eventBuilder =
                                    ErrorReport.builder()
                                            .putExtra("type", "error")
                                            .setTag("player_vod")
                                            .setMessage("Unable to build DRM CustomData " + ((content != null) ? content.getTitle() : "")).setCause(exception);
                            eventSink.report(eventBuilder.build());
                        } else {
                            final ErrorReport.Builder eventBuilder =
                                    ErrorReport.builder()
                                            .putExtra("type", "error")
                                            .setTag("player_vod")
                                            .withNoNetwork()
                                            .setCause(exception);
                            eventSink.report(eventBuilder.build());
                        }
                        notifyStreamFailure(callback, content, streamType, "Unable to build DRM CustomData", exception);
                    }
                };
                runDrmBuild(Playback.ContentType.REPLAY, null, drmCallback);
            } else {
                if (isNetworkAvailable()) {
                    final ErrorReport.Builder eventBuilder =
                            ErrorReport.builder()
                                    .putExtra("type", "error")
                                    .setTag("player_vod")
                                    .setMessage("No streams for Discover " + ((content != null) ? content.getTitle() : ""));
                    eventSink.report(eventBuilder.build());
                } else {
                    final ErrorReport.Builder eventBuilder =
                            ErrorReport.builder()
                                    .putExtra("type", "error")
                                    .setTag("player_vod")
                                    .withNoNetwork();
                    eventSink.report(eventBuilder.build());
                }
                notifyStreamError(callback, content, streamType, "No streams for Discover");
            }
        } else {
            if (isNetworkAvailable()) {
                final ErrorReport.Builder eventBuilder =
                        ErrorReport.builder()
                                .putExtra("type", "error")
                                .setTag("player_vod")
                                .setMessage("Unknown item instance " + ((content != null) ? content.getTitle() : ""));
                eventSink.report(eventBuilder.build());
            } else {
                final ErrorReport.Builder eventBuilder =
                        ErrorReport.builder()
                                .putExtra("type", "error")
                                .setTag("player_vod")
                                .withNoNetwork();
                eventSink.report(eventBuilder.build());
            }
            notifyStreamError(callback, content, streamType, "Unknown item instance");
        }
    }

    /**
     * Selects a stream from a caller-supplied list and fills liveData only through postValue, so
     * the value always arrives after this call returns.
     */
    @UiThread
    public void postDiscoverStream(@NonNull List<Playback> streams, @NonNull StreamType streamType, @NonNull MutableLiveData<Response2<Playback>> liveData) {
        final Playback.PlaybackBuilder builder = Playback.builder();
        Playback selectedStream = null;
        // With DASH support, a Widevine DASH stream ends the search at once, while a DASH stream
        // with other DRM is kept and the search goes on; without support DASH is skipped. Non-DASH
        // streams follow the EventVideo rule. Example: [DASH without Widevine A, Widevine DASH B]
        // with support picks B; [non-DASH X, SS Y] without support picks Y.
        for (Playback playback : streams) {
            if (playback.getStreamFormat() == Playback.StreamFormat.DASH) {
                if (streamType != StreamProvider.StreamType.DASH_SUPPORTED) {
                    continue;
                }
                if (playback.getDrmType() != Playback.DrmType.WIDEVINE) {
                    selectedStream = playback;
                    continue;
                }
            } else {
                if (selectedStream == null) {
                    selectedStream = playback;
                    continue;
                }
                if (playback.getStreamFormat() != Playback.StreamFormat.SS
                        || playback.getStreamFormat() == Playback.StreamFormat.DASH) {
                    continue;
                }
                if (streamType == StreamProvider.StreamType.DASH_SUPPORTED) {
                    selectedStream = playback;
                    continue;
                }
            }

            selectedStream = playback;
            break;
        }

        if (selectedStream != null && selectedStream.getUri() != null) {
            // The DRM type comes from the chosen stream, but the token is always built as REPLAY
            // with no content id.
            builder.withError(Playback.ContentType.REPLAY);
            builder.withUri(selectedStream.getUri().toString());
            builder.withStreamFormat(selectedStream.getStreamFormat());
            builder.withDrmType(selectedStream.getDrmType());

            DrmCallback drmCallback = new DrmCallback() {
                @Override
                public void onSuccess(String customData) {
                    builder.withToken(customData);
                    Playback playback = builder.build();

                    Response2<Playback> response = new Response2<>(playback);
                    liveData.postValue(response);
                }

                @Override
                public void onError(CastTokenQuery.TokenException exception) {
                    if (isNetworkAvailable()) {
                        final ErrorReport.Builder eventBuilder =
                                ErrorReport.builder()
                                        .putExtra("type", "error")
                                        .setTag("player_vod")
                                        .setMessage("Unable to build DRM CustomData discover")
                                        .setCause(exception);
                        eventSink.report(eventBuilder.build());
                    } else {
                        final ErrorReport.Builder eventBuilder =
                                ErrorReport.builder()
                                        .putExtra("type", "error")
                                        .setTag("player_vod")
                                        .withNoNetwork()
                                        .setCause(exception);
                        eventSink.report(eventBuilder.build());
                    }
                    liveData.postValue(new Response2<>(new Exception("Unable to build DRM CustomData", exception)));
                }
            };
            runDrmBuild(Playback.ContentType.REPLAY, null, drmCallback);
        } else {
            if (isNetworkAvailable()) {
                final ErrorReport.Builder eventBuilder =
                        ErrorReport.builder()
                                .putExtra("type", "error")
                                .setTag("player_vod")
                                .setMessage("No streams for Discove");
                eventSink.report(eventBuilder.build());
            } else {
                final ErrorReport.Builder eventBuilder =
                        ErrorReport.builder()
                                .putExtra("type", "error")
                                .setTag("player_vod")
                                .withNoNetwork();
                eventSink.report(eventBuilder.build());
            }
            liveData.postValue(new Response2<>(new Exception("No streams for Discover")));
        }
    }

    /**
     * Calls the listener directly when already on the main thread; from any other thread the call
     * is queued on the executor provider's main-thread executor, so background callbacks can reach
     * listener code written for the main thread.
     */
    private void notifyStreamReady(final LicenseListener callback, final Content content, final StreamType streamType, final Playback playback) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            callback.onPlayback(content, streamType, playback);
        } else {
            executors.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onPlayback(content, streamType, playback);
                }
            });
        }
    }

    /**
     * Same thread rule as notifyStreamReady, delivering a message-only failure.
     */
    private void notifyStreamError(final LicenseListener callback, final Content content, final StreamType streamType, final String message) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            callback.onFailure(content, streamType, message);
        } else {
            executors.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(content, streamType, message);
                }
            });
        }
    }

    /**
     * Package-private and final so RestartListener can deliver through it; same thread rule, with
     * the exception attached.
     */
    final void notifyStreamFailure(final LicenseListener callback, final Content content, final StreamType streamType, final String message, final Exception error) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            callback.onException(content, streamType, message, error);
        } else {
            executors.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onException(content, streamType, message, error);
                }
            });
        }
    }

    /**
     * Same thread rule, delivering a TvError from the purchase path.
     */
    private void notifyMediaError(final LicenseListener callback, final Content content, final StreamType streamType, final TvError error) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            callback.onTvError(content, streamType, error);
        } else {
            executors.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    callback.onTvError(content, streamType, error);
                }
            });
        }
    }

    /**
     * Moves the blocking purchase onto the background executor; the callback runs on that thread.
     */
    private void runPurchase(final String offerId, final PurchaseCallback callback) {
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                purchaseContent(offerId, callback);
            }
        });
    }

    /**
     * Resolves the channel's current program on the background executor and passes the result,
     * possibly null, to the callback on the same thread.
     */
    private void runStreamLookup(final Channel channel, final ContentCallback callback) {
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                callback.onProgram(urlResolver.resolve(channel));
            }
        });
    }

    /**
     * Builds the DRM custom data on the background executor and records it in streamCache before
     * handing the same string to onSuccess; a TokenException goes to onError instead, and a null
     * callback means nothing is scheduled. The callback runs on the background thread.
     */
    @UiThread
    private void runDrmBuild(final Playback.ContentType contentType, final String contentId, final DrmCallback callback) {
        if (callback != null) {
            executors.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // update runs first so that a change of content type or id clears the
                        // previous URL and fetch time before the new ones are stored.
                        streamCache.update(contentType, contentId);
                        streamCache.url = CastTokenQuery.buildQuery(application,
                                profileProvider,
                                contentType, contentId);
                        streamCache.fetchedAt = System.currentTimeMillis();

                        callback.onSuccess(streamCache.url);
                    } catch (CastTokenQuery.TokenException ex) {
                        callback.onError(ex);
                    }
                }
            });
        }
    }

    /**
     * Synchronized so that calls to resolveUrl update the cache one at a time. On failure the
     * cache URL stays null, because update has just cleared it or it was already unset. The error
     * is only logged, never thrown.
     */
    @WorkerThread
    private synchronized void buildDrmData(@Nullable Content content, Playback.ContentType contentType, @Nullable String contentId) {
        // When the type and id match the previous build, update keeps the earlier URL, so a failed
        // build here leaves that URL in the cache for resolveUrl.
        streamCache.update(contentType, contentId);

        try {
            streamCache.url = CastTokenQuery.buildQuery(application,
                    profileProvider,
                    contentType, contentId);
            // fetchedAt moves only after buildQuery returns, so it marks the last successful
            // build.
            streamCache.fetchedAt = System.currentTimeMillis();
        } catch (CastTokenQuery.TokenException ex) {
            // Failures are reported under the custom_data tag, with the same online and offline
            // split as the playback paths.
            if (isNetworkAvailable()) {
                final ErrorReport.Builder eventBuilder =
                        ErrorReport.builder()
                                .putExtra("type", "error")
                                .setTag("custom_data")
                                .setMessage("Unable to build DRM CustomData " + ((content != null) ? content.getTitle() : ""))
                                .setCause(ex);
                eventSink.report(eventBuilder.build());
            } else {
                final ErrorReport.Builder eventBuilder =
                        ErrorReport.builder()
                                .putExtra("type", "error")
                                .setTag("custom_data")
                                .withNoNetwork()
                                .setCause(ex);
                eventSink.report(eventBuilder.build());
            }
        }
    }

    /**
     * Blocks the calling thread for at most four seconds while buildDrmData refreshes the cache on
     * the background executor, then returns whatever URL the cache holds.
     */
    @Override
    public String resolveUrl(final Playback playback) {
        final CountDownLatch latch = new CountDownLatch(1);
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Item item = playback.getItem();
                // The item is passed on only when it is Content, so the error report can include
                // its title; playback.getError() supplies the content type.
                if (item != null && item instanceof Content) {
                    buildDrmData((Content) item, playback.getError(), playback.getContentId());
                } else {
                    buildDrmData(null, playback.getError(), playback.getContentId());
                }
                latch.countDown();
            }
        });
        try {
            // The boolean from await is ignored and an interrupt just ends the wait, so after a
            // timeout the cache may still hold a previous URL, or null if update has already
            // cleared it for a new key.
            latch.await(4, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
            // Nothing to do here
        }
        return streamCache.url;
    }

    /**
     * Runs the blocking movie request on the background executor; the callback runs on that
     * thread.
     */
    private void runFetchMovie(final Vod vod, final MovieCallback callback) {
        executors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchMovie(vod, callback);
            }
        });
    }

    /**
     * True only when ConnectivityManager reports an active network that is connected; a missing
     * service or no active network gives false. Used solely to choose how errors are reported.
     */
    final boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager
                = (ConnectivityManager) application.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = (connectivityManager == null) ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Scans in order and returns early in two cases: a Widevine DASH stream when DASH is
     * supported, or an SS stream found after a non-DASH pick when DASH is not supported. Otherwise
     * it returns the last stream assigned, or null for a null or empty list or when every stream
     * was skipped. Example: [non-DASH X, SS Y] without support returns Y; with support, [X, DASH
     * without Widevine D] returns D and [X, non-SS Z] returns X.
     */
    private Playback selectStream(StreamType streamType, List<Playback> streams) {
        Playback selectedStream = null;

        if (streams != null) {
            for (final Playback playback : streams) {
                if (playback.getStreamFormat() == Playback.StreamFormat.DASH) {
                    if (streamType != StreamProvider.StreamType.DASH_SUPPORTED) {
                        continue;
                    }
                    if (playback.getDrmType() == Playback.DrmType.WIDEVINE) {
                        return playback;
                    }
                } else if (selectedStream != null) {
                    if (playback.getStreamFormat() != Playback.StreamFormat.SS
                            || selectedStream.getStreamFormat() == Playback.StreamFormat.DASH) {
                        continue;
                    }
                    if (streamType != StreamProvider.StreamType.DASH_SUPPORTED) {
                        return playback;
                    }
                }

                selectedStream = playback;
            }
        }

        return selectedStream;
    }

    /**
     * Records which content type and id the cached URL belongs to; timestamp marks the last update
     * call and fetchedAt the last successful build, both -1 until set.
     */
    private final class StreamCache {
        public Playback.ContentType streamType;
        public String contentId;
        public long timestamp = -1;
        public long fetchedAt = -1;
        public String url = null;

        /**
         * Always refreshes timestamp; the URL and fetch time are cleared only when the type or id
         * differs, with TextUtils.equals treating two nulls as equal. Example: (REPLAY, null)
         * twice keeps the URL, while (VOD, "e1") followed by (VOD, "e2") clears it.
         */
        public void update(Playback.ContentType streamType, String contentId) {
            this.timestamp = System.currentTimeMillis();

            if (this.streamType != streamType || !TextUtils.equals(this.contentId, contentId)) {
                this.streamType = streamType;
                this.contentId = contentId;
                this.fetchedAt = -1;
                this.url = null;
            }
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Continues the channel restart path once runStreamLookup has the current program, holding the
     * provider, the live URI, the partly filled builder and the listener that gets the result.
     */
    static class RestartCallback implements ContentCallback {
        final VodContentProvider provider;
        final Uri uri;
        final Playback.PlaybackBuilder builder;
        final Content content;
        final LicenseListener callback;
        final StreamType streamType;

        RestartCallback(VodContentProvider provider, Uri uri, Playback.PlaybackBuilder builder, Content content, LicenseListener callback, StreamType streamType) {
            this.provider = provider;
            this.uri = uri;
            this.builder = builder;
            this.content = content;
            this.callback = callback;
            this.streamType = streamType;
        }

        /**
         * Runs on the background thread of the lookup, so the builder is changed there before the
         * token build is scheduled.
         */
        @Override
        public void onProgram(Program program) {
            // With a program the builder gets a timeshift URL from its start time and the
            // LIVE_RESTART type; without one it keeps the live URL and LIVE type set earlier.
            if (program != null) {
                // Extrapolate a restartable stream
                final long startPosition = program.getStartTime() - ZERO_TIMESTAMP;
                final String timeShiftUrl = TimeshiftUtils.replaceStartTime(uri.toString(), startPosition);
                builder.withUri(timeShiftUrl);
                builder.withError(Playback.ContentType.LIVE_RESTART);
            }
            // A LIVE_RESTART token is requested in both cases, with no content id.
            provider.runDrmBuild(Playback.ContentType.LIVE_RESTART, null, new RestartListener(this));
        }

        /**
         * Finishes the restart path: on success the built playback goes to the listener through
         * notifyStreamReady; on failure the error is reported under the player_live tag and
         * delivered through notifyStreamFailure.
         */
        static class RestartListener implements DrmCallback {
            final RestartCallback restartCallback;

            RestartListener(RestartCallback restartCallback) {
                this.restartCallback = restartCallback;
            }

            @Override
            public void onSuccess(String customData) {
                restartCallback.builder.withToken(customData);
                final Playback playback = restartCallback.builder.build();
                restartCallback.provider.notifyStreamReady(restartCallback.callback, restartCallback.content, restartCallback.streamType, playback);
            }

            @Override
            public void onError(CastTokenQuery.TokenException exception) {
                if (restartCallback.provider.isNetworkAvailable()) {
                    final ErrorReport.Builder eventBuilder =
                            ErrorReport.builder()
                                    .putExtra("type", "error")
                                    .setTag("player_live")
                                    .setMessage("Unable to build DRM CustomData " + ((restartCallback.content != null) ? restartCallback.content.getTitle() : "")).setCause(exception);
                    restartCallback.provider.eventSink.report(eventBuilder.build());
                } else {
                    final ErrorReport.Builder eventBuilder =
                            ErrorReport.builder()
                                    .putExtra("type", "error")
                                    .setTag("player_live")
                                    .withNoNetwork()
                                    .setCause(exception);
                    restartCallback.provider.eventSink.report(eventBuilder.build());
                }
                restartCallback.provider.notifyStreamFailure(restartCallback.callback, restartCallback.content, restartCallback.streamType, "Unable to build DRM CustomData", exception);
            }
        }
    }

}
