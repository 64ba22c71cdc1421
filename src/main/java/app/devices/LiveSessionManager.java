/*
 * Runs a live-session handshake with a web service for the channel being played and reports its
 * state to a single listener. start stops any running session and then opens a new one only for
 * live content whose channel the source settings allow. stateRunnable drives the loop: it is
 * posted on the attached view and either connects or, once connected, re-verifies access, with
 * each blocking web call run on the network executor. Each session gets a fresh LiveSessionState,
 * and network callbacks run while holding the manager's monitor and drop results for a state
 * object that was replaced or stopped. Without an attached view nothing is scheduled, and listener
 * updates are posted to the main-thread executor.
 */
package app.devices;

import android.app.Application;
import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.ContentSettings;
import app.gaia.client.LiveSessionApiFactory;

import com.dalrera.android.tv.gaia.v2.ws.livesession.AsguardLiveSessionApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.livesession.DeviceInfo;
import com.dalrera.android.tv.gaia.v2.ws.livesession.SessionRequest;
import com.dalrera.android.tv.gaia.v2.ws.livesession.SessionResponse;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.report.ErrorReport;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LiveSessionManager implements StreamProvider {

    /**
     * Delay before retrying a connect that threw instead of returning a response.
     */
    private static final long RETRY_DELAY_MS = 5 * 60 * 1000; // 5 Minutes

    /**
     * Delay before retrying a verify call that threw; verify failures have no cap, so this repeats
     * indefinitely.
     */
    private static final long ERROR_RETRY_DELAY_MS = 30 * 1000; // 30sec

    /**
     * Number of consecutive connect exceptions that aborts the session; with a five-minute retry,
     * the tenth failure comes after nine waits, about 45 minutes.
     */
    private static final long MAX_FAILURES = 10;

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(LiveSessionManager.class);

    /**
     * Holds at most one listener after setListener, which clears the list before adding.
     */
    private List<StreamListener> listeners = new ArrayList<>();

    /**
     * Replaced by startSession for every new session; callbacks compare against this reference to
     * tell whether their session is still current.
     */
    private LiveSessionState state = new LiveSessionState();

    private ExecutorProvider executors;

    private ProfileProvider sessionInfoProvider;

    private EventLogger analytics;

    private LiveSessionApiFactory webServiceFactory;

    /**
     * Built once in the constructor and shared by connect and verifyAccess.
     */
    private AsguardLiveSessionApiWebService webService;

    private ApplicationProvider userProvider;

    private ContentSettings channelSource;

    /**
     * The view is used only as a scheduler for stateRunnable; a cleared or null reference makes
     * scheduleRefresh and callback removal do nothing.
     */
    private SoftReference<View> viewRef = null;

    @Deprecated
    public LiveSessionManager(Application application, ExecutorProvider executors, ContentSettings channelSource, ProfileProvider sessionInfoProvider, EventLogger analytics, ApplicationProvider user) {
        this(executors, channelSource, sessionInfoProvider, analytics, user);
    }

    public LiveSessionManager(ExecutorProvider executors, ContentSettings channelSource, ProfileProvider sessionInfoProvider, EventLogger analytics, ApplicationProvider user) {
        this.executors = executors;
        this.sessionInfoProvider = sessionInfoProvider;
        this.analytics = analytics;
        this.userProvider = user;
        this.channelSource = channelSource;
        this.webServiceFactory = new LiveSessionApiFactory(channelSource, user, analytics);
        this.webService = webServiceFactory.getLiveSessionApiWebService();
    }

    @AnyThread
    private void startSession(String channelId) {
        // Swapping the state under the same monitor the network callbacks hold means a callback
        // for the old session either finishes first or sees the new reference and returns.
        synchronized (this) {
            state = new LiveSessionState();
            state.channelId = channelId;
            state.status = ConnectionInfo.ConnectionState.CONNECTING;
        }
        // Nothing runs if no view is attached yet. setView then starts the runnable because the
        // status is no longer STOPPED.
        scheduleRefresh(0);
    }

    @AnyThread
    @Override
    public void start(Playback playback) {

        // Any active or aborted session is stopped first, so a new playback always starts from a
        // STOPPED state even if no new session is opened below.
        switch (state.status) {
            case STOPPED:
                break;
            default:
                stop();
                break;
        }

        // getError returns the playback's content type here; only LIVE and LIVE_RESTART can open a
        // session.
        switch (playback.getError()) {
            case LIVE:
            case LIVE_RESTART:
                // A restart carrying this token ends here without a session, after the previous
                // one has already been stopped above.
                if (playback.getError() == Playback.ContentType.LIVE_RESTART && "VIRTUAL_ENTITLEMENT_RESTART_NOT_LIVE".equals(playback.getToken())) {
                    return;
                }

                // The cast assumes live playback always carries a Channel item.
                Channel channel = (Channel) playback.getItem();

                // With WS sources a session opens only for start-over channels; with
                // HARD_CODED_LIST it opens only when the channel code is in the configured list.
                switch (channelSource.getSourceType()) {
                    case WS:
                        if (channel.isStartOver()) {
                            startSession(channel.getCode());
                        }
                        break;
                    case HARD_CODED_LIST:
                        if (channelSource.getSources().contains( channel.getCode())) {
                            startSession(channel.getCode());
                        }
                        break;
                }

                break;
        }
    }

    @Override
    public void setView(@Nullable View view) {
        // Read before the reference is replaced, so a session started while no view was attached
        // begins running as soon as one arrives.
        boolean shouldAutoResume = state.status != StreamProvider.ConnectionInfo.ConnectionState.STOPPED;

        // A null view is still wrapped, which leaves scheduling disabled until a non-null view is
        // set.
        viewRef = new SoftReference(view);

        if (shouldAutoResume) {
            scheduleRefresh(0);
        }
    }

    @AnyThread
    @Override
    public void stop() {
        // Stops the current state object in place; a later startSession creates a new one instead
        // of reusing it.
        resetState(state);
    }

    // Connects the session, then keeps verifying access while connected
    private Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {

            View v = viewRef != null ? viewRef.get() : null;
            if (v != null) {
                // Removes any other pending post of this runnable, such as a delayed refresh still
                // waiting when an immediate run was posted, so the loop keeps a single timer.
                v.removeCallbacks(this);
            }

            // The state reference at request time; callbacks compare it with the field to detect a
            // session that was replaced while the call was in flight.
            final LiveSessionState requestState = state;
            switch (state.status) {
                case STOPPED:
                    break;

                case CONNECTING:
                    state.lastConnectTime = System.currentTimeMillis();
                    connectAsync(state.channelId, new SessionCallback() {
                        @Override
                        public void onResult(SessionResponse result) {
                            if (requestState != state || requestState.status == ConnectionInfo.ConnectionState.STOPPED) return;
                            // Any response, including a refusal, resets the count, so only
                            // consecutive exceptions move toward MAX_FAILURES.
                            state.connectFailures = 0;
                            switch (result.getStatus()) {
                                // A refusal on connect aborts without scheduling, ending the loop
                                // for this session.
                                case FAILURE:
                                    state.status = ConnectionInfo.ConnectionState.ABORTED;
                                    state.setError(ConnectionInfo.SESSION_REFUSED);
                                    notifyListeners(state);
                                    break;
                                default:
                                    state.status = ConnectionInfo.ConnectionState.CONNECTED;
                                    notifyListeners(state);
                                    // The server-supplied refresh delay is passed to
                                    // scheduleRefresh as milliseconds; zero or negative runs the
                                    // next verify at once.
                                    scheduleRefresh(result.getRefreshDelay());
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (requestState != state || requestState.status == ConnectionInfo.ConnectionState.STOPPED) return;
                            state.connectFailures++;
                            // Example: failures 1 to 9 each schedule a retry in five minutes, and
                            // the 10th sets ABORTED with CONNECTION_FAILED.
                            if (state.connectFailures >= MAX_FAILURES) {
                                state.status = ConnectionInfo.ConnectionState.ABORTED;
                                state.setError(ConnectionInfo.CONNECTION_FAILED);
                                notifyListeners(state);
                            } else {
                                scheduleRefresh(RETRY_DELAY_MS);
                            }
                        }
                    });
                    break;

                case CONNECTED:
                    state.lastVerifyTime = System.currentTimeMillis();
                    verifyAccessAsync(state.channelId, new SessionCallback() {
                        @Override
                        public void onResult(SessionResponse result) {
                            if (requestState != state || requestState.status == ConnectionInfo.ConnectionState.STOPPED) return;
                            state.verifyFailures = 0;
                            switch (result.getStatus()) {
                                case FAILURE:
                                    // Only these two error codes end a connected session; any
                                    // other failure code keeps it connected and polling.
                                    switch (result.getErrorCodeValue()) {
                                        case GSL005:
                                            state.status = ConnectionInfo.ConnectionState.ABORTED;
                                            // The names of the devices already using the account
                                            // are collected for the listener together with the
                                            // server's device limit.
                                            List<String> deviceNames = new ArrayList<>();
                                            List<DeviceInfo> devices = result.getDevices();
                                            if (devices != null && devices.size() > 0) {
                                                for (DeviceInfo device : devices) {
                                                    deviceNames.add(device.getNameDevice());
                                                }
                                            }
                                            StreamProvider.ConnectionInfo.MultipleDevices errorInfo = new StreamProvider.ConnectionInfo.MultipleDevices(result.getMaxDevices(), deviceNames);
                                            state.setError(errorInfo);
                                            notifyListeners(state);
                                            return;
                                        case GSL006:
                                            state.status = ConnectionInfo.ConnectionState.ABORTED;
                                            state.setError(ConnectionInfo.ACCESS_DENIED);
                                            notifyListeners(state);
                                            return;
                                        default:
                                            // Unrecognized failure codes are treated like success:
                                            // the status is republished and the next verify is
                                            // scheduled.
                                            state.status = ConnectionInfo.ConnectionState.CONNECTED;
                                            notifyListeners(state);
                                            scheduleRefresh(result.getRefreshDelay());
                                            break;
                                    }
                                    // this can be a multiple device error
                                    break;
                                default:
                                    state.status = ConnectionInfo.ConnectionState.CONNECTED;
                                    notifyListeners(state);
                                    scheduleRefresh(result.getRefreshDelay());
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (requestState != state || requestState.status == ConnectionInfo.ConnectionState.STOPPED) return;
                            // The counter grows without limit and is not checked, so transport
                            // errors while verifying never abort; they retry every 30 seconds.
                            state.verifyFailures++;
                            scheduleRefresh(ERROR_RETRY_DELAY_MS);
                        }
                    });
                    break;
            }
        }
    };

    private void resetState(LiveSessionState state) {
        // Status is set before callbacks are removed. A network callback already in flight sees
        // the stopped status and writes nothing.
        synchronized (this) {
            state.status = ConnectionInfo.ConnectionState.STOPPED;
        }
        // Listeners are notified on every call, even when the state was already STOPPED.
        state.scheduledAt = -1;
        View v = viewRef != null ? viewRef.get() : null;
        if (v != null) {
            // Only callbacks on the currently attached view are removed.
            v.removeCallbacks(stateRunnable);
        }
        notifyListeners(state);
    }

    @AnyThread
    @Override
    public void setListener(StreamListener listener) {
        // Replaces any earlier listener instead of adding to it.
        listeners.clear();
        listeners.add(listener);
    }

    @AnyThread
    public void removeListener(StreamListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(final ConnectionInfo info) {
        // The mutable state object itself is passed, so listeners read status and error as they
        // are when this runnable executes, which may be later than the change that triggered it.
        executors.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (StreamListener listener : listeners) {
                    listener.onStateChanged(info);
                }
            }
        });
    }

    /**
     * Both methods are invoked from the network executor while holding the manager's monitor.
     */
    private interface SessionCallback {
        void onResult(SessionResponse result);
        void onFailure(Exception exception);
    }

    @AnyThread
    public void verifyAccessAsync(final String channelId, final SessionCallback callback) {
        // The blocking request runs outside the lock; only the callback is serialized with
        // startSession and resetState.
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final SessionResponse result = verifyAccess(channelId);
                    synchronized (LiveSessionManager.this) {
                        callback.onResult(result);
                    }
                } catch (final Exception e) {
                    synchronized (LiveSessionManager.this) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * With no view attached nothing is posted, and the session stays in its current status until
     * setView resumes it.
     */
    private void scheduleRefresh(long delayInMillis) {
        View v = viewRef != null ? viewRef.get() : null;
        if (v != null) {
            if (delayInMillis <= 0) {
                v.post(stateRunnable);
            } else {
                v.postDelayed(stateRunnable, delayInMillis);
            }
        }
    }

    @WorkerThread
    public SessionResponse verifyAccess(String channelId) throws Exception {

        // Prepare a custom builder for report
        final ErrorReport.Builder builder = ErrorReport.builder()
                .setTag("ws_asgard_session_verify_access_v2");

        SessionResponse wsResponse;
        Response<SessionResponse> response;
        // The request is rebuilt on every call, so current profile, account and token values are
        // sent each time.
        Call<SessionResponse> webServiceCall = webService.verifyAccessV2(buildRequest(channelId, userProvider, sessionInfoProvider));

        try {
            response = webServiceCall.execute();

            // On a non-2xx response, the error body is parsed into a SessionResponse so that
            // server error statuses flow through the same status handling as a success.
            if (response.isSuccessful()) {
                wsResponse = response.body();
            } else {
                ResponseBody errorBody = response.errorBody();

                if (errorBody != null) {
                    wsResponse = webServiceFactory.getResponseConverter().convert(errorBody);
                } else {
                    // A non-2xx response without a body is reported and thrown, which reaches the
                    // caller's onFailure.
                    builder.setMessage("error");
                    builder.setDetails("ws:" + response.code() + ":null_response_body");
                    analytics.report(builder.build());
                    throw new Exception("Null response body");
                }
            }

            // Only FAILURE responses are reported; a successful verify sends nothing to analytics.
            switch (wsResponse.getStatus()) {
                case FAILURE:
                    builder.setMessage("error");
                    builder.setDetails("ws:" + wsResponse.getReturnCode() + ":" + wsResponse.getErrorCode());
                    if (wsResponse.getWaitingDelaySeconds() > 0 ) {
                        builder.putExtra("ttlChannel",String.valueOf(wsResponse.getTtlChannelSeconds()));
                    }
                    if (wsResponse.getWaitingDelaySeconds() > 0) {
                        builder.putExtra("waitingDelay", String.valueOf(wsResponse.getWaitingDelaySeconds()));
                    }
                    builder.putExtra("errorCode", wsResponse.getErrorCode());
                    if (!TextUtils.isEmpty(wsResponse.getErrorMsg())) {
                        builder.putExtra("errorMsg", wsResponse.getErrorMsg());
                    }

                    List<DeviceInfo> devices = wsResponse.getDevices();

                    if (devices != null && devices.size() > 0) {
                        // Device extras are numbered from 1; two devices give nameDevice1, app1,
                        // device1, nameDevice2, app2, device2.
                        for (int k = 0; k < devices.size(); ++k) {
                            DeviceInfo device = devices.get(k);
                            builder.putExtra("nameDevice" + (k + 1), device.getNameDevice());
                            builder.putExtra("app" + (k + 1), device.getApp());
                            builder.putExtra("device" + (k + 1), device.getDevice());
                        }
                    }

                    analytics.report(builder.build());
                    break;
                default:
                    break;
            }

            // Records the HTTP code on the returned object, so a response parsed from an error
            // body carries that code as well.
            wsResponse.setHttpStatusCode(response.code());

            return wsResponse;

        } catch (IOException e) {
            builder.setMessage("error");
            builder.setDetails(e.getClass().getSimpleName());
            builder.setCause(e);

            throw e;
        }
    }

    /**
     * Called for both connect and verify, so both endpoints receive identical request fields.
     */
    private static SessionRequest buildRequest(String channelId, ApplicationProvider userContext, ProfileProvider sessionInfo) {
        // The argument order must match the SessionRequest constructor. The device id comes
        // from getId(1).
        return new SessionRequest(channelId,
                userContext.getAppName(),
                sessionInfo.getDevice(),
                sessionInfo.getProfileId(),
                userContext.getVersionName(),
                sessionInfo.getAccountId(),
                sessionInfo.getAccessToken());
    }

    @AnyThread
    public void connectAsync(final String channelId, final SessionCallback callback) {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final SessionResponse result = connect(channelId);
                    synchronized (LiveSessionManager.this) {
                        callback.onResult(result);
                    }
                } catch (final Exception e) {
                    synchronized (LiveSessionManager.this) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    @WorkerThread
    public SessionResponse connect(String channelId) throws Exception {
        // Prepare a custom builder for report
        final ErrorReport.Builder builder = ErrorReport.builder()
                .setTag("ws_asgard_session_connect_v2");

        SessionResponse wsResponse;
        Response<SessionResponse> response;
        Call<SessionResponse> webServiceCall = webService.connectV2(buildRequest(channelId, userProvider, sessionInfoProvider));

        try {
            response = webServiceCall.execute();

            if (response.isSuccessful()) {
                wsResponse = response.body();
            } else {
                ResponseBody errorBody = response.errorBody();

                if (errorBody != null) {
                    wsResponse = webServiceFactory.getResponseConverter().convert(errorBody);
                } else {
                    builder.setMessage("error");
                    builder.setDetails("ws:" + response.code() + ":null_response_body");
                    analytics.report(builder.build());
                    throw new Exception("Null response body");
                }
            }


            switch (wsResponse.getStatus()) {
                case FAILURE:
                    builder.setMessage("error");
                    builder.setDetails("ws:" + wsResponse.getReturnCode() + ":" + wsResponse.getErrorCode());
                    analytics.report(builder.build());
                    break;
                default:
                    break;
            }

            wsResponse.setHttpStatusCode(response.code());

            return wsResponse;

        } catch (IOException e) {
            builder.setMessage("error");
            builder.setDetails(e.getClass().getSimpleName());
            builder.setCause(e);
            // Unlike the other paths in this catch, the transport error is reported before being
            // rethrown to the async wrapper.
            analytics.report(builder.build());

            throw e;
        }
    }

    /**
     * One instance per session: it is mutated in place by the loop and its callbacks, and it is
     * handed to listeners as their ConnectionInfo.
     */
    private class LiveSessionState implements ConnectionInfo {
        /**
         * Starts STOPPED, so a manager with no session ignores setView and runs no loop.
         */
        private ConnectionState status = ConnectionState.STOPPED;

        /**
         * Set only when a session aborts; it stays null while connecting or connected.
         */
        private ErrorInfo error;

        private long scheduledAt;

        /**
         * Consecutive connect exceptions, compared with MAX_FAILURES.
         */
        private int connectFailures = 0;

        /**
         * Consecutive verify exceptions; it is counted but never compared with a limit.
         */
        private int verifyFailures = 0;

        private long lastConnectTime;

        private long lastVerifyTime;

        /**
         * The channel code sent in every connect and verify request for this session.
         */
        private String channelId;

        @Override
        public ConnectionInfo.ConnectionState getState() {
            return status;
        }

        @Override
        public ConnectionInfo.ErrorInfo getError() {
            return error;
        }

        @Override
        public String getChannelId() {
            return channelId;
        }

        public void setError(ConnectionInfo.ErrorInfo error) {
            this.error = error;
        }

        @Override
        public String toString() {
            return "";
        }
    }
}
