/*
 * Runs a synchronous keyword search against the search service and returns the matches mapped to
 * assets. Failures are sent to the error reporter, and an empty list is returned. The mapper
 * receives a channel lookup that matches channels by logo URL. That lookup keeps a channel list
 * from the data source and reloads it when it is more than ten seconds old. The search service is
 * obtained once at construction and reused for every query.
 */
package app.category.repository;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import api.model.ErrorInfo;
import api.model.RequestHeaders;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.tv.mapping.GroupInfo;
import app.tv.mapping.LoginInfo;
import app.tv.mapping.ReleaseInfo;
import app.tv.mapping.TvRepository;
import app.tv.mapper.ContentCache;
import app.tv.mapper.MetadataSource;
import app.tv.mapper.ResponseMapper;

import com.dalrera.android.tv.gaia.v2.ws.search.GaiaV2SearchApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.search.SearchResult;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.mobile.SearchHistoryProvider;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchRepository implements SearchHistoryProvider {

    /**
     * Passed with every query as the number of results to request.
     */
    public static final int SEARCH_LIMIT = 10;

    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SearchRepository.class);

    private Application application;
    private ProfileProvider profileProvider;
    private GaiaApiClient gaiaServices;

    /**
     * Supplies the channel list that searchCache reloads.
     */
    private TvRepository<LoginInfo, ReleaseInfo, GroupInfo> dataSource;

    /**
     * Passed to ResponseMapper together with searchCache when mapping search results.
     */
    private ContentCache resultMapper;

    /**
     * Receives a TvError for each failed search, since getSuggestions reports failures instead of
     * throwing them.
     */
    private ErrorReporter errorTracker;

    private GaiaV2SearchApiWebService searchService;

    @Override
    public void connect() {
    }

    @Override
    public void connect(boolean force) {
    }

    @Override
    public void disconnect() {
    }

    /**
     * Kept for the repository's lifetime, so its cached channel list is shared across searches and
     * threads.
     */
    private MetadataSource searchCache = new MetadataSource() {

        List<Channel> channels;

        long channelsTimestamp;

        // Returns the id of the channel whose logo URL matches the key, or null when none matches.
        @Override
        public String getLabel(String key) {
            Content channel = getContent(key);
            if (channel != null) {
                return channel.getId();
            }
            return null;
        }

        @Override
        @Nullable
        public Channel getContent(String logoUrl) {
            // Linear, case-insensitive scan where the first match wins, for example "Logo.PNG"
            // matches "logo.png"; a null argument matches nothing because equalsIgnoreCase(null)
            // returns false.
            List<Channel> channels = loadChannels();
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getLogoUrl().equalsIgnoreCase(logoUrl)) {

                    return channels.get(i);
                }
            }
            return null;
        }

        // Synchronized so concurrent lookups trigger at most one reload. The list reloads when
        // never loaded or when more than 10000 ms have passed: loaded at t=0, a call at t=10000
        // reuses it and one at t=10001 reloads.
        private synchronized List<Channel> loadChannels() {
            if (channels == null || System.currentTimeMillis() - channelsTimestamp > 10000 /* 10 secondes*/) {
                channels = dataSource.getChannels();
                channelsTimestamp = System.currentTimeMillis();
            }
            return channels;
        }

    };

    public SearchRepository(TvRepository<LoginInfo, ReleaseInfo, GroupInfo> dataSource, Application application, ExecutorProvider appExecutors, ContentCache resultMapper,
                            GaiaApiClient gaiaServices, ProfileProvider profileProvider, EventLogger analytics, ErrorReporter errorTracker) {

        this.dataSource = dataSource;

        this.application = application;

        this.profileProvider = profileProvider;

        this.resultMapper = resultMapper;

        this.errorTracker = errorTracker;

        this.gaiaServices = gaiaServices;

        // Obtained once here and reused by every getSuggestions call.
        searchService = gaiaServices.getSearchApiWebService();
    }

    /**
     * Blocks while the request runs. The query carries the text, the current profile, SEARCH_LIMIT
     * and the full headers.
     */
    @NonNull
    @Override
    public List<Asset> getSuggestions(@NonNull String text) {
        // call
        Call<SearchResult> searchResultOrNull = searchService.searchByKeyWord(
                text, profileProvider.getProfile(), SEARCH_LIMIT, RequestHeaders.getHeaders(profileProvider));

        try {
            // launch the request
            Response<SearchResult> res = searchResultOrNull.execute();

            // On success the body is handed to the mapper with both caches and the application.
            if (res.isSuccessful()) {
                SearchResult data = res.body();
                return ResponseMapper.toSearchCategories(resultMapper, searchCache, data, application);
            } else {
                // On a non-2xx response the error is reported and control falls through to the
                // empty list returned at the end.
                ResponseBody errorBody = res.errorBody();

                if (errorBody != null) {
                    try {
                        // A failure to parse the error body is reported with its cause instead of
                        // the parsed data.
                        ErrorInfo errorInfo = gaiaServices.getResponseConverter().convert(errorBody);
                        errorTracker.addError(TvError.builder()
                                .withMessage("searchByKeyWord().onResponse().!isSuccessful()")
                                .withData(errorInfo)
                                .build()
                        );
                    } catch (IOException exception) {
                        errorTracker.addError(TvError.builder()
                                .withMessage("searchByKeyWord().onResponse().!isSuccessful()")
                                .withCause(exception)
                                .build());
                    }
                } else {
                    // Without an error body, only the status is reported, for example "Code=500".
                    errorTracker.addError(TvError.builder()
                            .withMessage("searchByKeyWord().onResponse().!isSuccessful() - Code="+res.code())
                            .build());
                }
            }
        } catch (IOException e) {
            // Network failures are reported and answered with an empty list.
            errorTracker.addError(TvError.builder()
                    .withMessage("getSearchQuerySync().onFailure()")
                    .withCause(e)
                    .build());
            return new ArrayList<>();
        }

        // Every failed path ends with a new empty list, so callers never receive null.
        return new ArrayList<>();
    }
}
