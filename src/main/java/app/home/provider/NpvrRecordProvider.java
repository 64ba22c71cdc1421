/*
 * Keeps the user's recordings and recording quota in a local repository in step with a remote
 * recording web service, and exposes both as LiveData taken from that repository. Public methods
 * mostly queue a worker method on the network executor; each worker runs its Retrofit call
 * synchronously, reports a RequestResult to analytics, and on an HTTP error converts the error
 * body to ErrorInfo and logs a TvError. A successful create or single delete is followed by a full
 * list re-fetch and a quota refresh; a successful delete-all clears local recordings and refreshes
 * the quota. List refreshes started by observeRecordings are gated by lastRefreshTime,
 * needsRefresh and refreshing, plain fields written from both the caller's thread and the executor
 * thread.
 */
package app.home.provider;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalrera.android.tv.gaia.v2.ws.npvr.GaiaV2NpvrApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.npvr.RecordingQuota;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.model.u.Tolerance;
import com.dalrera.android.tv.v2.persistence.npvr.NpvrRepository;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.RecordingProvider2;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import api.model.ErrorInfo;
import api.model.RequestHeaders;
import app.tv.mapper.MetadataSource;
import app.tv.mapper.ResponseMapper;
import app.tv.mapping.TvRepository;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class NpvrRecordProvider implements RecordingProvider2 {

    /**
     * Maximum age of the last successful list fetch before observeRecordings starts another; e.g.
     * a fetch at t followed by an observe at t+61 s triggers a refresh, one at t+59 s does not.
     */
    public static final long REFRESH_INTERVAL_MS = 60 * 1000L;

    private static final Logger LOG = LoggerFactory.getLogger(NpvrRecordProvider.class);

    private boolean loaded = false;

    /**
     * Last fetched list, already sorted by date; it is always replaced with a new list, never
     * modified in place.
     */
    private List<Recording> records = new ArrayList<>();

    /**
     * Both LiveData objects are taken once from the repository, so observers see updates only
     * through repository writes, not through values set here.
     */
    private LiveData<List<Recording>> recordsLiveData;

    private LiveData<Tolerance> quotaLiveData;

    private TvRepository contentProvider;

    private ProfileProvider sessionProvider;

    /**
     * Receives a RequestResult report for every HTTP response, success or failure.
     */
    private EventLogger analytics;

    /**
     * Receives the TvError entries built on HTTP errors, error-body conversion failures and
     * transport failures.
     */
    private ErrorReporter eventLogger;

    private GaiaApiClient retrofitWrapper;

    private GaiaV2NpvrApiWebService webService;

    private ExecutorProvider executors;

    private NpvrRepository persistence;

    /**
     * Starts at 0, so the first observeRecordings call always refreshes, since currentTimeMillis()
     * - 0 exceeds 60 000.
     */
    private long lastRefreshTime = 0;

    /**
     * Forces the next observeRecordings to refresh whatever the age; set by connect, disconnect
     * and a successful single delete, cleared only by a successful list fetch.
     */
    private boolean needsRefresh = false;

    /**
     * Set on the caller's thread before the refresh task is queued and cleared on the executor
     * after refreshRecordsRemote returns, whether the fetch succeeded or not.
     */
    private boolean refreshing = false;

    /**
     * Resolver handed to ResponseMapper.toRecording so each server recording can be matched to a
     * channel; it keeps its own channel snapshot and load time.
     */
    private MetadataSource contentResolver = new MetadataSource() {
        long loadedAt;

        List<Channel> contents;

        @Override
        public String getLabel(String id) {
            // Returns the id of the channel whose EPG id matches, or null when no channel matches.
            Content content = getContent(id);
            if (content != null) {
                return content.getId();
            }
            return null;
        }

        @Nullable
        @Override
        public Channel getContent(String id) {
            List<Channel> contents = loadContents();
            // Linear scan with a case-insensitive EPG id comparison; the first match wins, so
            // duplicate EPG ids resolve to the earlier channel.
            for (int j = 0; j < contents.size(); j++) {
                if (contents.get(j).getEpgId().equalsIgnoreCase(id)) {
                    return contents.get(j);
                }
            }
            return null;
        }

        // Channel list is reloaded at most every 10 seconds
        private synchronized List<Channel> loadContents() {
            // Example: loaded at t, lookups at t+9 s reuse the snapshot, one at t+11 s reloads it;
            // synchronized so a reload and the fields it sets are seen as one step by concurrent
            // lookups.
            if (contents == null || System.currentTimeMillis() - loadedAt > 10000) {
                contents = contentProvider.getChannels();
                loadedAt = System.currentTimeMillis();
            }
            return contents;
        }
    };

    /**
     * Only wiring: the web service is fetched from the client once and the repository's LiveData
     * captured; no network call is made here.
     */
    public NpvrRecordProvider(@NonNull NpvrRepository persistence, TvRepository contentProvider, ExecutorProvider executors, GaiaApiClient retrofitWrapper, ProfileProvider sessionProvider, EventLogger analytics, ErrorReporter eventLogger) {
        this.persistence = persistence;
        this.contentProvider = contentProvider;
        this.executors = executors;
        this.sessionProvider = sessionProvider;
        this.analytics = analytics;
        this.eventLogger = eventLogger;
        this.retrofitWrapper = retrofitWrapper;
        this.webService = this.retrofitWrapper.getNpvrApiWebService();
        this.recordsLiveData = persistence.getRecordsLiveData();
        this.quotaLiveData = persistence.getSettingsLiveData();
    }

    @Override
    public LiveData<List<Recording>> observeRecordings() {
        // Refresh from the server when invalidated or when the last refresh is too old
        if (!refreshing && (needsRefresh || System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL_MS)) {
            // Set before queueing so a second call arriving before the task finishes does not
            // queue another fetch.
            refreshing = true;
            executors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    refreshRecordsRemote();
                    refreshing = false;
                }
            });
        }
        // Returned at once; fetched data arrives later when refreshRecordsRemote writes to the
        // repository.
        return this.recordsLiveData;
    }

    @Override
    public LiveData<Tolerance> observeTolerance() {
        // Each call queues a quota fetch with no throttling; the returned LiveData changes once
        // refreshQuota stores new values.
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshQuota();
            }
        });
        return this.quotaLiveData;
    }

    @Override
    public void reload() {
        // Queues deleteAllRecordsRemote; local recordings are cleared only after the server
        // confirms.
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deleteAllRecordsRemote();
            }
        });
    }

    @Override
    public void disconnect() {
        // Clears the in-memory list and stored settings and marks a refresh as needed; stored
        // recordings are not cleared here.
        loaded = false;
        this.records = new ArrayList<>();
        this.persistence.clearSettings();
        needsRefresh =true;
    }

    @Override
    public void setFilter(String id) {
        // The local row is removed at once on the caller's thread, before the server is asked to
        // delete the same id on the executor.
        persistence.deleteRecordByEpgId(id);
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deleteRecordRemote(id);
            }
        });
    }

    @Override
    public int getCount() {
        return persistence.countRecords();
    }

    @Override
    public int getMaxCount() {
        // Reports the repository's settings count as the maximum.
        return persistence.countSettings();
    }

    @WorkerThread
    private void deleteAllRecordsRemote() {
        final RequestResult.Builder stats = RequestResult.builder().setTag("sekai_npvr").setRequestId("delete_all_records_v1");
        Call<Void> request = webService.deleteAllRecords(RequestHeaders.getHeaders(sessionProvider));
        try {
            Response<Void> response = request.execute();
            // The status code is recorded before branching so both the success and failure reports
            // carry it.
            stats.setAttempt(response.code());
            if (response.isSuccessful()) {
                analytics.report(stats.withSuccess().build());
                // Local state is wiped only after the server accepts, then the quota is re-read
                // because freed space changes it.
                loaded = false;
                records = new ArrayList<>();
                persistence.clearRecords();
                refreshQuota();
            } else {
                ResponseBody responseBody = response.errorBody();
                stats.setAttempt(response.code());
                if (responseBody != null) {
                    try {
                        // The error body is converted to ErrorInfo; its internal code becomes the
                        // report message, and a conversion failure is logged and attached to the
                        // report instead.
                        ErrorInfo errorBody = retrofitWrapper.getResponseConverter().convert(responseBody);
                        if (errorBody != null) {
                            stats.setMessage(errorBody.getInternalCode());
                        }
                        eventLogger.addError(TvError.builder().withMessage("deleteAllRecords({}).onResponse().!isSuccessful()").withData(errorBody).build());
                    } catch (IOException e) {
                        eventLogger.addError(TvError.builder().withMessage("deleteAllRecords().onResponse().!isSuccessful()").withCause(e).build());
                        stats.setError(e);
                    }
                } else {
                    eventLogger.addError(TvError.builder().withMessage("deleteAllRecords().onResponse().!isSuccessful() - Code="+response.code()).build());
                }
                analytics.report(stats.withFailure().build());
            }
        } catch (IOException e) {
            // A transport failure logs a TvError but sends no RequestResult, unlike HTTP errors.
            eventLogger.addError(TvError.builder().withMessage("deleteAllRecords().onFailure()").withCause(e).build());
        }
    }

    @WorkerThread
    private void createRecordRemote(Recording programme) {
        final RequestResult.Builder stats = RequestResult.builder().setTag("sekai_npvr").setRequestId("create_record_v1");
        // Converts the app recording to the web service's own recording type before sending.
        com.dalrera.android.tv.gaia.v2.ws.npvr.Recording rec = ResponseMapper.toGaiaRecording(programme);
        Call<Void> request = webService.createRecord(rec, RequestHeaders.getHeaders(sessionProvider));
        try {
            Response<Void> response = request.execute();
            stats.setAttempt(response.code());
            if (response.isSuccessful()) {
                analytics.report(stats.withSuccess().build());
                loaded = false;
                // After the server accepts, the whole list is fetched again so the local row
                // inserted by addRecording is replaced by server data, then the quota is
                // refreshed.
                refreshRecordsRemote();
                refreshQuota();
            } else {
                // On rejection, setRecordingStatus is called with the recording's subject and
                // start time, which identify the row addRecording inserted beforehand.
                persistence.setRecordingStatus(programme.getSubject(), programme.getStartTime());
                ResponseBody responseBody = response.errorBody();
                stats.setAttempt(response.code());
                if (responseBody != null) {
                    try {
                        ErrorInfo errorBody = retrofitWrapper.getResponseConverter().convert(responseBody);
                        if (errorBody != null) {
                            stats.setMessage(errorBody.getInternalCode());
                        }
                        eventLogger.addError(TvError.builder().withErrorCode(TvError.ErrorCode.NPVR_ERROR).withMessage("createRecordSync({}).onResponse().!isSuccessful()").withData(errorBody).build());
                    } catch (IOException e) {
                        eventLogger.addError(TvError.builder().withErrorCode(TvError.ErrorCode.NPVR_ERROR).withMessage("createRecord().onResponse().!isSuccessful()").withCause(e).build());
                        stats.setError(e);
                    }
                } else {
                    eventLogger.addError(TvError.builder().withErrorCode(TvError.ErrorCode.NPVR_ERROR).withMessage("createRecord().onResponse().!isSuccessful() - Code="+response.code()).build());
                }
                analytics.report(stats.withFailure().build());
            }
        } catch (IOException e) {
            eventLogger.addError(TvError.builder().withMessage("createRecord().onFailure()").withCause(e).build());
        }
    }

    @WorkerThread
    private void refreshQuota() {
        final RequestResult.Builder stats = RequestResult.builder().setTag("sekai_npvr").setRequestId("get_quota_v1");
        Call<RecordingQuota> request = webService.getQuota(RequestHeaders.getHeaders(sessionProvider));
        try {
            Response<RecordingQuota> response = request.execute();
            stats.setAttempt(response.code());
            if (response.isSuccessful()) {
                // The mapped Tolerance's min value is stored as the margin before and its lower
                // delta as the maximum recordings; a null mapping leaves the stored values
                // unchanged.
                Tolerance planning = ResponseMapper.toStorageQuota(response.body());
                analytics.report(stats.withSuccess().build());
                if (planning != null) {
                    persistence.setMarginBefore(planning.getMinValue());
                    persistence.setMaxRecordings(planning.getLowerDelta());
                }
            } else {
                ResponseBody responseBody = response.errorBody();
                stats.setAttempt(response.code());
                if (responseBody != null) {
                    try {
                        ErrorInfo errorBody = retrofitWrapper.getResponseConverter().convert(responseBody);
                        if (errorBody != null) {
                            stats.setMessage(errorBody.getInternalCode());
                        }
                        eventLogger.addError(TvError.builder().withMessage("getQuota({}).onResponse().!isSuccessful()").withData(errorBody).build());
                    } catch (IOException e) {
                        eventLogger.addError(TvError.builder().withMessage("getQuota().onResponse().!isSuccessful()").withCause(e).build());
                        stats.setError(e);
                    }
                } else {
                    eventLogger.addError(TvError.builder().withMessage("getQuota().onResponse().!isSuccessful() - Code="+response.code()).build());
                }
                analytics.report(stats.withFailure().build());
            }
        } catch (IOException e) {
            eventLogger.addError(TvError.builder().withMessage("getQuota().onFailure()").withCause(e).build());
        }
    }

    @Override
    public void addRecording(Recording programme) {
        // Insert and create run in order on the executor, so the recording is in the repository
        // before the server replies.
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                persistence.insertRecord(programme);
                createRecordRemote(programme);
            }
        });
    }

    @WorkerThread
    private void deleteRecordRemote(String recordId) {
        final RequestResult.Builder stats = RequestResult.builder().setTag("sekai_npvr").setRequestId("delete_record_v1");
        Call<Void> request = webService.deleteRecord(recordId, RequestHeaders.getHeaders(sessionProvider));
        try {
            Response<Void> response = request.execute();
            stats.setAttempt(response.code());
            if (response.isSuccessful()) {
                analytics.report(stats.withSuccess().build());
                loaded = false;
                // On success the local row is removed by service id, the quota refreshed, and
                // needsRefresh set before the fetch, so if that fetch fails the next
                // observeRecordings retries it.
                persistence.deleteRecordByServiceId(recordId);
                refreshQuota();
                needsRefresh = true;
                refreshRecordsRemote();
            } else {
                // On rejection the local row is removed by diffusion id, so the entry is dropped
                // locally even though the server kept it.
                persistence.deleteRecordByDiffusionId(recordId);
                ResponseBody responseBody = response.errorBody();
                stats.setAttempt(response.code());
                if (responseBody != null) {
                    try {
                        ErrorInfo errorBody = retrofitWrapper.getResponseConverter().convert(responseBody);
                        if (errorBody != null) {
                            stats.setMessage(errorBody.getInternalCode());
                        }
                        eventLogger.addError(TvError.builder().withMessage("deleteRecord({}).onResponse().!isSuccessful()").withData(errorBody).build());
                    } catch (IOException e) {
                        eventLogger.addError(TvError.builder().withMessage("deleteRecord().onResponse().!isSuccessful()").withCause(e).build());
                        stats.setError(e);
                    }
                } else {
                    eventLogger.addError(TvError.builder().withMessage("deleteRecord().onResponse().!isSuccessful() - Code="+response.code()).build());
                }
                analytics.report(stats.withFailure().build());
            }
        } catch (IOException e) {
            eventLogger.addError(TvError.builder().withMessage("deleteRecord().onFailure()").withCause(e).build());
        }
    }

    @Override
    public void setIndex(Integer index) {
        // Deletes the repository row at this index directly, with no server call.
        persistence.deleteRecord(index);
    }

    @WorkerThread
    private void refreshRecordsRemote() {
        final RequestResult.Builder stats = RequestResult.builder().setTag("sekai_npvr").setRequestId("get_all_records_v1");
        Call<List<com.dalrera.android.tv.gaia.v2.ws.npvr.Recording>> callRecords = webService.getAllRecords(RequestHeaders.getHeaders(sessionProvider));
        try {
            Response<List<com.dalrera.android.tv.gaia.v2.ws.npvr.Recording>> response = callRecords.execute();
            stats.setAttempt(response.code());
            if (response.isSuccessful()) {
                // Timestamp and flag change only on success, so any failure leaves the next
                // observeRecordings free to retry.
                lastRefreshTime = System.currentTimeMillis();
                needsRefresh = false;
                List<com.dalrera.android.tv.gaia.v2.ws.npvr.Recording> recordsResponse = response.body();
                List<Recording> recordings = new ArrayList<>();
                // A null body is treated like an empty one: an empty list is still kept and
                // written.
                if (recordsResponse != null) {
                    for (com.dalrera.android.tv.gaia.v2.ws.npvr.Recording recResponse : recordsResponse) {
                        Recording recording = ResponseMapper.toRecording(contentResolver, recResponse);
                        recordings.add(recording);
                    }
                }
                analytics.report(stats.withSuccess().build());
                // Sorted in place before it becomes the in-memory list and is written to the
                // repository.
                ResponseMapper.sortRecordingsByDate(recordings);
                this.records = recordings;
                loaded = true;
                persistence.insertRecords(recordings);
            } else {
                ResponseBody responseBody = response.errorBody();
                stats.setAttempt(response.code());
                if (responseBody != null) {
                    try {
                        ErrorInfo errorBody = retrofitWrapper.getResponseConverter().convert(responseBody);
                        if (errorBody != null) {
                            stats.setMessage(errorBody.getInternalCode());
                        }
                        eventLogger.addError(TvError.builder().withMessage("getAllRecords({}).onResponse().!isSuccessful()").withData(errorBody).build());
                    } catch (IOException e) {
                        eventLogger.addError(TvError.builder().withMessage("getAllRecords().onResponse().!isSuccessful()").withCause(e).build());
                        stats.setError(e);
                    }
                } else {
                    eventLogger.addError(TvError.builder().withMessage("getAllRecords().onResponse().!isSuccessful() - Code="+response.code()).build());
                }
                analytics.report(stats.withFailure().build());
            }
        } catch (IOException e) {
            eventLogger.addError(TvError.builder().withMessage("getAllRecords().onFailure()").withCause(e).build());
        }
    }

    @Override
    public Channel getChannel(Recording subject) {
        // Reads the channel list directly rather than the resolver's 10-second snapshot;
        // TextUtils.equals treats two nulls as equal.
        List<Channel> contents = contentProvider.getChannels();
        for (Channel stream : contents) {
            if (TextUtils.equals(stream.getCode(), subject.getSubject())) {
                return stream;
            }
        }
        // With no match, a channel is built from the recording's episode title, media and subject,
        // so this method never returns null.
        return Channel.builder().setTitle(subject.getEpisodeTitle()).setImages(subject.getMediaList()).setCode(subject.getSubject()).build();
    }

    @Override
    public void setPosition(Integer position) {
        // Stores the given value as the margin after.
        persistence.setMarginAfter(position);
    }

    @Override
    public boolean canRecord(Channel channel, Program programme) {
        // Returns whatever the repository reports for this channel code and program id.
        return persistence.hasRecord(channel.getCode(), programme.getId());
    }

    @Override
    public void connect() {
        // Resets the same state as disconnect, so the next observeRecordings fetches from the
        // server.
        loaded = false;
        this.records = new ArrayList<>();
        this.persistence.clearSettings();
        needsRefresh = true;
    }

    @Override
    public void connect(boolean keepScheduled) {
        // Same reset as connect().
        loaded = false;
        this.records = new ArrayList<>();
        this.persistence.clearSettings();
        needsRefresh =true;
    }

    private static String formatTime(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // A new SimpleDateFormat per call, since that class is not thread-safe; output is 24-hour
        // time in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(cal.getTime());
    }
}
