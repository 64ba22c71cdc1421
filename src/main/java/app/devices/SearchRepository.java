/*
 * Feeds a TV app's search screen with mood categories, the contents of one mood, suggestions while
 * typing, full keyword search and search limited to one content type, all from a remote
 * recommendation and search service. Public methods mostly queue a blocking Retrofit call on the
 * network executor and return a LiveData holder. The background method maps the response through
 * ResponseMapper and posts it, so observers receive it on the main thread. Each background load
 * builds a RequestResult tagged "gaia" with its own request id, reports success or failure to the
 * EventLogger, and on a failed response tries to read the error body as an ErrorInfo. Full
 * searches remember the last submitted query so only the newest one fills the results holder, and
 * channel lookups share a channel list cached for ten seconds.
 */
package app.devices;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import api.model.ErrorInfo;
import api.model.ProgramDetail;
import api.model.RequestHeaders;
import app.tv.mapper.ContentCache;
import app.tv.mapper.MetadataSource;
import app.tv.mapper.ResponseMapper;
import app.tv.mapping.TvRepository;

import com.dalrera.android.tv.gaia.v2.ws.reco.GaiaV2RecoApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.reco.RecoItem;
import com.dalrera.android.tv.gaia.v2.ws.search.GaiaV2SearchApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.search.SearchResult;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.search.SearchProvider;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds one LiveData per search feed and writes it from worker threads with postValue, or from the
 * main thread with setValue where the method is marked UiThread.
 */
public class SearchRepository implements SearchProvider {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(SearchRepository.class);
    private Application application;
    private ExecutorProvider appExecutors;
    private GaiaApiClient apiServiceProvider;
    private ContentCache contentMapper;
    private TvRepository contentRepository;
    private ErrorReporter errorLogger;

    private EventLogger tracker;

    /**
     * Both web services are taken from the client once in the constructor and reused by every
     * request.
     */
    private GaiaV2SearchApiWebService searchApi;
    /**
     * Passed as the size argument to both full keyword search and autocomplete.
     */
    public static final int pageSize = 10;
    /**
     * Offset 0 with limit 20 asks for the first 20 items, for both mood products and in-context
     * search.
     */
    private static final int moodProductsOffset = 0;
    private static final int moodProductsLimit = 20;

    private GaiaV2RecoApiWebService recoApi;
    private ProfileProvider profileProvider;

    private MutableLiveData<List<Asset>> moods = new MutableLiveData<>();
    private MutableLiveData<List<Content>> moodContents = new MutableLiveData<>();

    private MutableLiveData<List<String>> suggestions = new MutableLiveData<>();

    private MutableLiveData<List<Asset>> searchResults = new MutableLiveData<>();

    /**
     * Volatile because updateQuery writes it on the main thread and loadSearch reads it on a
     * network thread.
     */
    private volatile String lastQuery = null;


    public SearchRepository(TvRepository contentRepository, Application application, ExecutorProvider appExecutors, ContentCache contentMapper, GaiaApiClient gaiaV2Api, ProfileProvider profileProvider, EventLogger tracker, ErrorReporter errorLogger) {
        this.contentRepository = contentRepository;
        this.application = application;
        this.appExecutors = appExecutors;
        this.profileProvider = profileProvider;
        this.tracker = tracker;
        this.contentMapper = contentMapper;
        this.errorLogger = errorLogger;
        this.apiServiceProvider = gaiaV2Api;
        this.searchApi = gaiaV2Api.getSearchApiWebService();
        this.recoApi = gaiaV2Api.getRecoApiWebService();
    }

    @Override
    public void reset() {
        // Swaps in fresh, empty holders; observers still attached to the old instances get no
        // further values, so callers must fetch the holders again through the getters.
        this.moods = new MutableLiveData<>();
        this.moodContents = new MutableLiveData<>();
        this.suggestions = new MutableLiveData<>();
        this.searchResults = new MutableLiveData<>();
    }

    @Override
    public void refreshMoods() {
        // Returns at once; the blocking request runs on the network executor.
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadMoods();
            }
        });
    }

    @WorkerThread
    private void loadMoods() {
        // The request id "moods_v1" distinguishes this call from the other gaia requests in the
        // tracker report.
        final RequestResult.Builder requestResult = RequestResult.builder().setTag("gaia").setRequestId("moods_v1");
        Call<List<RecoItem>> moodsCall = recoApi.getMoods(RequestHeaders.getHeaders(profileProvider));
        try {
            // execute blocks until the reply arrives, which is why this runs only on the network
            // executor.
            Response<List<RecoItem>> response = moodsCall.execute();
            // The HTTP status is recorded before branching so both the success and the failure
            // report carry it.
            requestResult.setAttempt(response.code());
            if (response.isSuccessful()) {
                // Success callback
                tracker.report(requestResult.withSuccess().build());

                // Categories are tagged with the SEARCH section, and postValue is needed because
                // this is a worker thread.
                List<Asset> moodsAssets = ResponseMapper.toCategories(response.body(), Asset.Section.SEARCH);
                moods.postValue(moodsAssets);
            } else {
                // API ok, response not valid
                ResponseBody errorBody = response.errorBody();
                requestResult.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        // The client's converter turns the error body into an ErrorInfo; when that
                        // gives a non-null result, its internal code becomes the report message.
                        ErrorInfo errorInfo = apiServiceProvider.getResponseConverter().convert(errorBody);
                        errorLogger.addError(TvError.builder().withMessage("getMoods().onResponse().!isSuccessful()").withExtra(errorInfo).build());
                        if (errorInfo != null) {
                            requestResult.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorLogger.addError(TvError.builder().withMessage("getMoods().onResponse().!isSuccessful()").withCause(e).build());
                        requestResult.setError(e);
                    }
                } else {
                    // With no error body, only the status code is available for the error entry.
                    errorLogger.addError(TvError.builder().withMessage("getMoods().onResponse().!isSuccessful() - Code=" + response.code()).build());
                }
                tracker.report(requestResult.withFailure().build());
            }
        } catch (IOException error) {
            errorLogger.addError(TvError.builder().withMessage("getMoods().onFailure()").withCause(error).build());
            tracker.report(requestResult.withFailure().setError(error).build());
        }
    }

    @Override
    public LiveData<List<Asset>> getMoods() {
        // Every call starts a new load; new observers first receive the holder's current value and
        // later the fresh list.
        refreshMoods();
        return moods;
    }

    @Override
    @UiThread
    public LiveData<List<Content>> getMoodContents(Asset mood) {
        // The null is set after the load is queued, yet it cannot overwrite the result: setValue
        // runs now on the main thread, while the worker's postValue is only delivered later on
        // that same thread.
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadMoodProducts(mood);
            }
        });
        // Clears the previous mood's list so the screen does not show it while this mood loads.
        moodContents.setValue(null);
        return moodContents;
    }

    @WorkerThread
    private void loadMoodProducts(Asset mood) {
        final RequestResult.Builder requestResult = RequestResult.builder().setTag("gaia").setRequestId("mood_products_v1");
        // Fetches the first 20 products of the mood identified by its id.
        Call<List<ProgramDetail>> call = recoApi.getMoodProducts(mood.getId(), moodProductsOffset, moodProductsLimit, RequestHeaders.getHeaders(profileProvider));
        try {
            Response<List<ProgramDetail>> response = call.execute();
            requestResult.setAttempt(response.code());
            if (response.isSuccessful()) {
                tracker.report(requestResult.withSuccess().build());
                List<ProgramDetail> items = response.body();
                // Products are mapped with the VOD_CATEGORY section, whatever section the mood
                // came from.
                moodContents.postValue(ResponseMapper.toContentList(contentMapper, items, Asset.Section.VOD_CATEGORY));
            } else {
                ResponseBody errorBody = response.errorBody();
                requestResult.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiServiceProvider.getResponseConverter().convert(errorBody);
                        errorLogger.addError(TvError.builder().withMessage("getMoodContentsSync().onResponse().!isSuccessful()").withExtra(errorInfo).build());
                        if (errorInfo != null) {
                            requestResult.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorLogger.addError(TvError.builder().withMessage("getMoodContentsSync().onResponse().!isSuccessful()").withCause(e).build());
                        requestResult.setError(e);
                    }
                } else {
                    errorLogger.addError(TvError.builder().withMessage("getMoodContentsSync().onResponse().!isSuccessful() - Code=" + response.code()).build());
                }
                tracker.report(requestResult.withFailure().build());
            }
        } catch (IOException error) {
            errorLogger.addError(TvError.builder().withMessage("getMoodContentsSync().onFailure()").withCause(error).build());
            tracker.report(requestResult.withFailure().setError(error).build());
        }
    }

    @Override
    public LiveData<List<String>> getSuggestions() {
        // Starts no request; the value changes only through updateQuery and loadAutocomplete.
        return suggestions;
    }

    @Override
    public LiveData<List<Asset>> getSearchResults() {
        // Clears old results on each call; setValue requires the main thread.
        searchResults.setValue(null);
        return searchResults;
    }

    @Override
    public List<Asset> searchSync(final String keywords) {
        Call<SearchResult> searchCall = searchApi.searchByKeyWord(keywords, profileProvider.getProfile(), pageSize, RequestHeaders.getHeaders(profileProvider));
        try {
            Response<SearchResult> response = searchCall.execute();
            if (response.isSuccessful()) {
                SearchResult result = response.body();
                return ResponseMapper.toSearchCategories(contentMapper, contentLookup, result, application);
            } else {
                // API ok, response not valid
                ResponseBody responseBody = response.errorBody();
                if (responseBody != null) {
                    try {
                        ErrorInfo error = apiServiceProvider.getResponseConverter().convert(responseBody);
                        errorLogger.addError(TvError.builder().withMessage("searchByKeyWord().onResponse().!isSuccessful()").withExtra(error).build());
                    } catch (IOException e) {
                        errorLogger.addError(TvError.builder().withMessage("searchByKeyWord().onResponse().!isSuccessful()").withCause(e).build());
                        // error parsing
                    }
                } else {
                    errorLogger.addError(TvError.builder().withMessage("searchByKeyWord().onResponse().!isSuccessful() - Code=" + response.code()).build());

                    // unknown/unmapped error
                }
            }
        } catch (IOException error) {
            errorLogger.addError(TvError.builder().withMessage("getSearchQuerySync().onFailure()").withCause(error).build());
        }
        return null;
    }

    @Override
    @UiThread
    public void updateQuery(final String keywords, boolean isSubmission) {
        // A submission runs a full search; any other call only updates suggestions.
        if (!isSubmission) {
            // The typed text is always the first entry of the new suggestion list.
            ArrayList<String> newValue = new ArrayList<>();
            newValue.add(keywords);

            // Empty text leaves a one-item list holding that text and sends no autocomplete
            // request.
            if (TextUtils.isEmpty(keywords)) {
                suggestions.setValue(newValue);
                return;
            }

            // Narrows the previous suggestions at once, before the server answers, by keeping
            // those that start with the typed text ignoring case. Example: previous ["st", "star",
            // "Star Wars", "stop"] and typed "sta" give ["sta", "star", "Star Wars"]. When no
            // value exists yet, nothing is set here.
            if (suggestions.getValue() != null) {
                for (String s : suggestions.getValue()) {
                    if (s.toLowerCase(Locale.getDefault()).startsWith(keywords.toLowerCase(Locale.getDefault()))) {
                        newValue.add(s);
                    }
                }
                suggestions.setValue(newValue);
            }

            // The server's list later replaces the whole value, including the typed text added
            // above.
            scheduleAutocomplete(keywords);
        } else {
            // Set before the load is queued, so a later submission overwrites it and marks any
            // earlier search still in flight as outdated.
            lastQuery = keywords;
            appExecutors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    loadSearch(keywords);
                }
            });
        }
    }

    @WorkerThread
    private void loadSearch(final String keywords) {
        final RequestResult.Builder requestResult = RequestResult.builder().setTag("gaia").setRequestId("search_v1");
        Call<SearchResult> searchCall = searchApi.searchByKeyWord(keywords, profileProvider.getProfile(), pageSize, RequestHeaders.getHeaders(profileProvider));
        try {
            Response<SearchResult> response = searchCall.execute();
            requestResult.setAttempt(response.code());
            // Compared after the reply arrives. Example: the user submits "cat" and then "cats";
            // if the "cat" reply arrives after the second submission, lastQuery is "cats", valid
            // is false and the results are dropped.
            boolean valid = TextUtils.equals(lastQuery, keywords);
            if (response.isSuccessful()) {
                SearchResult result = response.body();
                // Success callback
                tracker.report(requestResult.withSuccess().build());
                List<Asset> resultsAssets = ResponseMapper.toSearchCategories(contentMapper, contentLookup, result, application);
                // An outdated reply is still reported as a success to the tracker; only the post
                // is skipped.
                if (valid) {
                    searchResults.postValue(resultsAssets);
                }
            } else {
                // API ok, response not valid
                ResponseBody errorBody = response.errorBody();
                requestResult.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiServiceProvider.getResponseConverter().convert(errorBody);
                        errorLogger.addError(TvError.builder().withMessage("searchByKeyWordSync().onResponse().!isSuccessful()").withExtra(errorInfo).build());
                        if (errorInfo != null) {
                            requestResult.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorLogger.addError(TvError.builder().withMessage("searchByKeyWordSync().onResponse().!isSuccessful()").withCause(e).build());
                        requestResult.setError(e);
                    }
                } else {
                    errorLogger.addError(TvError.builder().withMessage("searchByKeyWordSync().onResponse().!isSuccessful() - Code=" + response.code()).build());
                }
                 tracker.report(requestResult.withFailure().build());

            }
        } catch (IOException error) {
            errorLogger.addError(TvError.builder().withMessage("searchByKeyWordSync().onFailure()").withCause(error).build());
            tracker.report(requestResult.withFailure().setError(error).build());
        }
    }

    private void scheduleAutocomplete(final String keywords) {
        // Queued on every non-empty keystroke; replies are posted in the order they arrive, with
        // no check against the current text.
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadAutocomplete(keywords);
            }
        });
    }

    @WorkerThread
    private void loadAutocomplete(final String keywords) {
        final RequestResult.Builder requestResult = RequestResult.builder().setTag("gaia").setRequestId("search_autocomplete_v1");
        // Asks for suggestions with the same size argument as full search.
        Call<List<String>> call = searchApi.autocomplete(keywords, profileProvider.getProfile(), pageSize, RequestHeaders.getHeaders(profileProvider));
        try {
            Response<List<String>> response = call.execute();
            requestResult.setAttempt(response.code());
            if (response.isSuccessful()) {
                List<String> result = response.body();
                // Replaces the suggestions with the server's list as returned.
                suggestions.postValue(result);
                tracker.report(requestResult.withSuccess().build());
            } else {
                // API ok, response not valid
                ResponseBody errorBody = response.errorBody();
                requestResult.setAttempt(response.code());
                // Unlike the other loads, failures here go only to the tracker, with no
                // ErrorReporter entry.
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiServiceProvider.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            requestResult.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        requestResult.setError(e);
                    }
                }
                tracker.report(requestResult.withFailure().build());
            }
        } catch (IOException error) {
            tracker.report(requestResult.withFailure().setError(error).build());
        }
    }

    /**
     * Resolves channels by logo URL for ResponseMapper, both in keyword search mapping and in
     * guide results, using a channel list shared by all of them.
     */
    private MetadataSource contentLookup = new MetadataSource() {

        // Cache state, read and written only inside the synchronized loadChannels.
        List<Channel> channels;
        long loadedAt;

        @Override
        public String getLabel(String url) {
            Content content = getContent(url);
            String label = content != null ? content.getId() : null;
            return label;
        }

        @Override
        @Nullable
        public Channel getContent(String url) {
            List<Channel> channels = loadChannels();
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getLogoUrl().equalsIgnoreCase(url)) {
                    return channels.get(i);
                }
            }
            return null;
        }

        // The channel list is reloaded when older than ten seconds
        private synchronized List<Channel> loadChannels() {
            // Example: loaded at time 0, a call at 12000 ms exceeds 10000 and reloads, while a
            // call at exactly 10000 ms keeps the list.
            if (channels != null && (System.currentTimeMillis() - loadedAt) > 10000) {
                channels = null;
            }
            if (channels == null) {
                // The load time is stamped after getChannels returns, so the ten seconds count
                // from the end of the fetch.
                channels = contentRepository.getChannels();
                loadedAt = System.currentTimeMillis();
            }
            return channels;
        }
    };

    @Override
    public LiveData<List<Content>> searchInContext(Asset.Section type, String keywords) {
        // A new holder for each call, so concurrent contextual searches do not overwrite each
        // other; the caller must observe the returned instance.
        MutableLiveData<List<Content>> results = new MutableLiveData<>();

        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadContentByType(type, keywords, results);
            }
        });
        return results;
    }
    @WorkerThread
    private void loadContentByType(final Asset.Section type, final String keywords, final MutableLiveData<List<Content>> results) {

        String typeString;
        // Because default falls through into VOD_CATEGORY, every section except replay and guide
        // is searched as "vod".
        switch (type) {
            default:
            case VOD_CATEGORY:
                typeString = "vod";
                break;
            case REPLAY_CATEGORY:
                typeString = "replay";
                break;
            case GUIDE:
                typeString = "epg";
                break;
        }

        // The request id is built from the type, so a GUIDE search is reported as "search_epg_v1".
        final RequestResult.Builder requestResult = RequestResult.builder().setTag("gaia").setRequestId("search_" + typeString + "_v1");
        // Sends an empty string in the fourth position and reuses the mood offset and limit,
        // asking for the first 20 matches.
        Call<List<ProgramDetail>> call = searchApi.searchByKeyWordInContext(typeString, keywords, profileProvider.getProfile(), "", moodProductsOffset, moodProductsLimit, RequestHeaders.getHeaders(profileProvider));
        try {
            Response<List<ProgramDetail>> response = call.execute();
            requestResult.setAttempt(response.code());
            if (response.isSuccessful()) {
                // Success callback
                tracker.report(requestResult.withSuccess().build());
                List<ProgramDetail> items = response.body();
                List<Content> contents;
                // Guide hits are turned into programs through the channel lookup; other types go
                // through the content cache tagged with the requested section.
                if (type == Asset.Section.GUIDE) {
                    contents = ResponseMapper.toProgramsFromDetails(contentLookup, items);
                } else {
                    contents = ResponseMapper.toContentList(contentMapper, items, type);
                }
                // Results go only to this call's holder, and nothing is posted on failure.
                results.postValue(contents);
            } else {
                // API ok, response not valid
                ResponseBody errorBody = response.errorBody();
                requestResult.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiServiceProvider.getResponseConverter().convert(errorBody);
                        errorLogger.addError(TvError.builder().withMessage("searchByKeyWordInContextSync().onResponse().!isSuccessful()").withExtra(errorInfo).build());
                        if (errorInfo != null) {
                            requestResult.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorLogger.addError(TvError.builder().withMessage("searchByKeyWordInContextSync().onResponse().!isSuccessful()").withCause(e).build());
                        requestResult.setError(e);
                    }
                } else {
                    errorLogger.addError(TvError.builder().withMessage("searchByKeyWordInContextSync().onResponse().!isSuccessful() - Code=" + response.code()).build());
                }
                tracker.report(requestResult.withFailure().build());
            }
        } catch (IOException error) {
            errorLogger.addError(TvError.builder().withMessage("searchByKeyWordInContextSync().onFailure()").withCause(error).build());
            tracker.report(requestResult.withFailure().setError(error).build());
        }
    }

    @Override
    public void disconnect() {
        // Same as reset: new empty holders replace the old ones.
        this.moods = new MutableLiveData<>();
        this.moodContents = new MutableLiveData<>();
        this.suggestions = new MutableLiveData<>();
        this.searchResults = new MutableLiveData<>();
    }

    @Override
    public void connect(boolean forceReconnect) {
    }
}
