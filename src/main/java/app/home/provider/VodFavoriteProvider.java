/*
 * Keeps a profile's favorites, storing channels locally through the watchlist provider and VOD
 * items on the remote favorites service. Reading either LiveData starts a single background fetch
 * through the started flag. Each fetch, add or delete runs as a blocking call on the network
 * executor and reports its outcome to the event logger. Results land in favoriteItems and
 * lastError, and publishFavorites pushes them to the LiveData: with setValue when on the main
 * thread, otherwise with postValue. After an add or delete, the whole list is fetched again so
 * local state follows the server.
 */
package app.home.provider;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import api.model.ErrorInfo;
import api.model.ProgramDetail;
import api.model.RequestHeaders;
import app.tv.mapper.ContentCache;
import app.tv.mapper.ContentListUtils;
import app.tv.mapper.ResponseMapper;

import com.dalrera.android.tv.gaia.v2.ws.favorite.FavoriteItem;
import com.dalrera.android.tv.gaia.v2.ws.favorite.GaiaV2FavoriteApiWebService;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.content.RecordingProvider;
import com.dalrera.android.tv.v2.provider.content.WatchlistProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implementation of the {@link RecordingProvider} allowing to access to VOD favorites
 */
class VodFavoriteProvider implements RecordingProvider {

    private static final Logger LOG = LoggerFactory.getLogger(VodFavoriteProvider.class);

    /**
     * Type filter sent with the favorites request, so only VOD favorites are fetched remotely.
     */
    private static final String TYPE_VOD = "vod";

    private ExecutorProvider appExecutors;
    private ContentCache favoriteMapper;
    private ProfileProvider profileProvider;
    private EventLogger eventLogger;
    private ErrorReporter errorReporter;
    private GaiaApiClient serviceFactory;
    private GaiaV2FavoriteApiWebService favoriteApi;

    /**
     * Channel favorites live only here, keyed by the current profile's user id, with an empty
     * string when no profile is set.
     */
    private WatchlistProvider localFavorites;

    /**
     * Carries either the number of VOD favorites or lastError, never both.
     */
    private MutableLiveData<Response2<Integer>> favoriteCount = new MutableLiveData<>();
    private MutableLiveData<List<Identifiable>> favorites = new MutableLiveData<>();
    /**
     * True once a fetch has been queued, so repeated reads do not queue more; reset, disconnect
     * and resetLoaded clear it to force a new fetch on the next read.
     */
    private boolean started = false;
    /**
     * Error of the last fetch, or null after a good one; add and delete failures do not touch it.
     */
    private TvError lastError;

    /**
     * Remote VOD items in their current form; setFavorites and addFavorite2 replace the reference
     * instead of changing it in place, so a loop over the old list is not disturbed.
     */
    private List<Content> favoriteItems = new ArrayList<>();

    VodFavoriteProvider(ExecutorProvider appExecutors,
                        ContentCache favoriteMapper,
                        GaiaApiClient serviceFactory,
                        WatchlistProvider localFavorites,
                        ProfileProvider profileProvider,
                        EventLogger eventLogger,
                        ErrorReporter errorReporter) {
        this.appExecutors = appExecutors;
        this.favoriteMapper = favoriteMapper;
        this.profileProvider = profileProvider;
        this.eventLogger = eventLogger;
        this.errorReporter = errorReporter;
        this.serviceFactory = serviceFactory;
        this.favoriteApi = serviceFactory.getFavoriteApiWebService();
        this.localFavorites = localFavorites;

        // Observers see null until the first fetch publishes; postValue makes this work when the
        // provider is built off the main thread.
        favoriteCount.postValue(null);
        favorites.postValue(null);
    }

    @Override
    public LiveData<Response2<Integer>> getRecordingProgress() {
        // The first call only queues the fetch, so the value returned may still be null at that
        // point.
        ensureFetched();
        return favoriteCount;
    }

    @Override
    public LiveData<List<Identifiable>> getRecords() {
        ensureFetched();
        return favorites;
    }

    @Override
    public void clearRecords() {
        refreshFavoritesAsync();
        started = true;
    }

    @Override
    public boolean isRecorded(Identifiable identifiable) {
        // Channels are answered at once from the local store; no network call is involved.
        if (identifiable instanceof Channel) {
            String userId = profileProvider.getCurrentProfile() == null ? "" : profileProvider.getCurrentProfile().getUserId();
            return localFavorites.containsChannel(userId, (Channel) identifiable);
        } else if (identifiable instanceof Vod) {
            // If no fetch has finished yet, favoriteItems is still empty and the answer is false
            // until data arrives.
            ensureFetched();

            // look for the watchlist content indexed in the list
            for (Content content : favoriteItems) {
                // Ids are compared ignoring case, and items with an empty id never match.
                if (!android.text.TextUtils.isEmpty(content.getId()) && content.getId().equalsIgnoreCase(identifiable.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setRecorded(Identifiable identifiable, boolean isRecorded) {
        if (identifiable instanceof Channel) {
            Channel channel = (Channel) identifiable;
            String userId = profileProvider.getCurrentProfile() == null ? "" : profileProvider.getCurrentProfile().getUserId();
            if (isRecorded) {
                localFavorites.addToWatchlist(userId, channel);
            } else {
                localFavorites.removeFromWatchlist(userId, channel);
            }
            // Republishes straight away, though the published list is built without local entries,
            // so only the VOD count and list are pushed again.
            publishFavorites();
        } else if (identifiable instanceof Vod) {
            Vod vod = (Vod) identifiable;
            if (isRecorded) {

                // Returns at once; the change becomes visible only after the request succeeds, or
                // after the fetch that follows it.
                addFavoriteAsync(vod);

            } else {
                deleteFavoriteAsync(vod);
            }
        }
    }

    /**
     * Reset the provider state, clean all cache and reset all loaded data.
     */
    @Override
    public void reset() {
        started = false;

        // Unlike disconnect, the count is set to zero instead of null, so observers see an empty
        // state rather than an unloaded one.
        favoriteCount.postValue(new Response2<>(0));
        favorites.postValue(null);
        favoriteItems = new ArrayList<>();

        // Reconnects the local store so channel favorites remain usable after the reset.
        localFavorites.connect();
    }

    /**
     * Disconnect and unload all data in all providers
     */
    @Override
    public void disconnect() {
        started = false;

        favoriteCount.postValue(null);
        favorites.postValue(null);
        favoriteItems = new ArrayList<>();

        localFavorites.disconnect();
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        // A change in sync mode can change what both stores hold, so the remote list is dropped
        // and fetched again.
        localFavorites.connect(enabled);
        resetLoaded();
    }

    private void refreshFavoritesAsync() {
        // Every remote call is blocking, so it goes to the network executor and never runs on the
        // caller's thread.
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchFavorites();
            }
        });
    }

    /**
     * With includeLocal false the result holds only the remote items; local channels come first
     * when they are included.
     */
    private List<Identifiable> getFavoritesList(boolean includeLocal) {

        List<Identifiable> list = new ArrayList<>();

        if (includeLocal) {
            String userId = profileProvider.getCurrentProfile() == null ? "" : profileProvider.getCurrentProfile().getUserId();
            list.addAll(localFavorites.getWatchlist(userId));
        }
        list.addAll(favoriteItems);

        return list;
    }

    @WorkerThread
    private void fetchFavorites() {

        // Empty list used for the signed-out and failure paths, so a failed fetch publishes zero
        // items alongside the error.
        List<Content> list = new ArrayList<>();

        // Without a signed-in profile no request is made and an empty list with no error is
        // published, giving a count of 0.
        if (profileProvider.getCurrentProfile() != null && profileProvider.getCurrentProfile().isLoggedIn()) {

            // create the request result with all information ready to log the request
            RequestResult.Builder requestResultBuilder = RequestResult.builder().setTag("gaia")
                    .setRequestId("favorites_v1");

            // create the favorites request
            Call<List<ProgramDetail>> getFavoritesCall = favoriteApi.getFavorites(TYPE_VOD, RequestHeaders.getHeaders(profileProvider));
            try {
                // access a synchronous request
                Response<List<ProgramDetail>> response = getFavoritesCall.execute();
                // Records the HTTP status on the audit entry, success or not.
                requestResultBuilder.setAttempt(response.code());
                if (response.isSuccessful()) {

                    // get the favorites from the response
                    List<ProgramDetail> favorites = response.body();

                    // set the audit log
                    eventLogger.report(requestResultBuilder.withSuccess().build());

                    // The response body is turned into Content through the shared cache before it
                    // replaces the list and clears lastError.
                    setFavorites(ResponseMapper.toContents(favoriteMapper, favorites), null);

                } else {
                    // get the error
                    okhttp3.ResponseBody errorBody = response.errorBody();
                    requestResultBuilder.setAttempt(response.code());

                    if (errorBody != null) {
                        try {

                            // The server's error body is decoded into ErrorInfo so its internal
                            // code can go into the audit entry and its data into the published
                            // error.
                            ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBody);

                            setFavorites(list, TvError.builder().withMessage("favorites(vod).onResponse().!isSuccessful()")
                                    .withData(errorInfo)
                                    .build());

                            if (errorInfo != null) {
                                requestResultBuilder.setMessage(errorInfo.getInternalCode());
                            }

                        } catch (IOException e) {
                            setFavorites(list, TvError.builder().withMessage("favorites(vod).onResponse().!isSuccessful()")
                                    .withCause(e)
                                    .build());
                            requestResultBuilder.setError(e);
                        }
                    }

                    eventLogger.report(requestResultBuilder.withFailure().build());
                }
            } catch (IOException e) {
                // The request did not complete at all; the empty list is published with the cause,
                // so the count LiveData carries the error.
                setFavorites(list, TvError.builder().withMessage("favorites(vod).onFailure").withCause(e).build());
                eventLogger.report(requestResultBuilder.withFailure().setError(e).build());
            }

        } else {
            setFavorites(list, null);
        }
    }

    /**
     * Reads call this first; it is the only lazy trigger, and resetLoaded clears the flag to run
     * it again.
     */
    private void ensureFetched() {
        if (!started) {
            refreshFavoritesAsync();
            started = true;
        }
    }

    @UiThread
    private void deleteFavoriteAsync(Vod vod) {
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deleteFavorite2(vod);
            }
        });
    }

    @WorkerThread
    private void deleteFavorite2(Vod vod) {
        // create the request result
        RequestResult.Builder requestResultBuilder = RequestResult.builder().setTag("gaia")
                .setRequestId("delete_favorite_v1");
        // The server removes by group id, while isRecorded matches by id.
        Call<Void> delFavorites = favoriteApi.deleteFavoriteVod(vod.getGroupId(),
                RequestHeaders.getHeaders(profileProvider));

        try {

            final Response<Void> response = delFavorites.execute();
            requestResultBuilder.setAttempt(response.code());

            // On success the item leaves the local list and the change is published at once,
            // before the refetch below confirms it.
            if (response.isSuccessful()) {

                // remove item only if success
                favoriteItems.remove(vod);
                publishFavorites();

                eventLogger.report(requestResultBuilder.withSuccess().build());


            } else {

                // get the error
                okhttp3.ResponseBody errorBody = response.errorBody();
                requestResultBuilder.setAttempt(response.code());
                // Without an error body there is nothing to decode, so the HTTP status goes into
                // the message; a 404 gives a message ending in "- Code=404".
                if (errorBody != null) {

                    try {
                        ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBody);

                        // Delete failures go to the error reporter and not to lastError, so the
                        // count LiveData keeps its last value.
                        errorReporter.addError(TvError.builder()
                                .withMessage("deleteFavorite(" + vod.getId() + ").onResponse().!isSuccessful()")
                                .withData(errorInfo)
                                .build());

                        if (errorInfo != null) {
                            requestResultBuilder.setMessage(errorInfo.getInternalCode());
                        }

                    } catch (IOException e) {
                        errorReporter.addError(TvError.builder().withMessage("deleteFavorite(" + vod.getId() + ").onResponse().!isSuccessful()").withCause(e).build());
                        requestResultBuilder.setError(e);
                    }

                } else {
                    errorReporter.addError(TvError.builder().withMessage("deleteFavorite(" + vod.getId() + ").onResponse().!isSuccessful() - Code=" + response.code()).build());
                }

                eventLogger.report(requestResultBuilder.withFailure().build());
            }

            // refresh data
            refreshFavoritesAsync();

        } catch (IOException e) {
            errorReporter.addError(TvError.builder().withMessage("deleteFavorite(" + vod.getId() + ").onResponse().onFailure").withCause(e).build());
            // A network failure also triggers a refetch; if the network is still down, that fetch
            // publishes an empty list with its own error.
            refreshFavoritesAsync();
            eventLogger.report(requestResultBuilder.withFailure().setError(e).build());
        }
    }

    @UiThread
    private void addFavoriteAsync(Vod vod) {
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                addFavorite2(vod);
            }
        });
    }

    @WorkerThread
    private void addFavorite2(Vod vod) {
        // create the request result
        RequestResult.Builder requestResultBuilder = RequestResult.builder().setTag("gaia")
                .setRequestId("add_favorite_v1");
        // The item is sent with the VOD's group id, the same key the delete call uses.
        Call<Void> addFavoriteVoD = favoriteApi.addFavoriteVoD(
                new FavoriteItem(vod.getGroupId(), false), RequestHeaders.getHeaders(profileProvider));

        try {

            final Response<Void> response = addFavoriteVoD.execute();
            // The status is recorded before any branch so both the success and failure entries
            // carry it.
            requestResultBuilder.setAttempt(response.code());

            if (response.isSuccessful()) {

                // add the item in a copy of the list, so readers iterating the old list are unaffected
                List<Content> updated = new ArrayList<>(favoriteItems);
                updated.add(vod);
                favoriteItems = updated;
                // Published at once so observers see the new item before the refetch below
                // replaces the list with the server's version.
                publishFavorites();

                eventLogger.report(requestResultBuilder.withSuccess().build());

            } else {

                // get the error
                okhttp3.ResponseBody errorBody = response.errorBody();
                requestResultBuilder.setAttempt(response.code());
                if (errorBody != null) {

                    try {
                        ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBody);

                        errorReporter.addError(TvError.builder()
                                .withMessage("addFavorite(" + vod.getId() + ").onResponse().!isSuccessful()")
                                .withData(errorInfo)
                                .build());

                        if (errorInfo != null) {
                            requestResultBuilder.setMessage(errorInfo.getInternalCode());
                        }

                    } catch (IOException e) {
                        errorReporter.addError(TvError.builder().withMessage("addFavorite(" + vod.getId() + ").onResponse().!isSuccessful()").withCause(e).build());
                        requestResultBuilder.setError(e);
                    }

                } else {
                    // Same fallback as in delete: with no error body the message carries only the
                    // HTTP code.
                    errorReporter.addError(TvError.builder().withMessage("addFavorite(" + vod.getId() + ").onResponse().!isSuccessful() - Code=" + response.code()).build());
                }

                eventLogger.report(requestResultBuilder.withFailure().build());
            }

            // refresh data
            refreshFavoritesAsync();

        } catch (IOException e) {
            errorReporter.addError(TvError.builder().withMessage("addFavorite(" + vod.getId() + ").onFailure").withCause(e).build());
            refreshFavoritesAsync();
            eventLogger.report(requestResultBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Called from both the main thread and the network executor, so it picks setValue or postValue
     * based on the current looper.
     */
    private void publishFavorites() {

        // Local channels are left out here, so the published count and list cover only remote VOD
        // items.
        List<Identifiable> list = getFavoritesList(false);

        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            if (lastError == null) {
                // With no error the count is the list size; three fetched VODs publish a Response2
                // holding 3.
                favoriteCount.setValue(new Response2<>(list.size()));
            } else {
                // On an error the count is replaced by the error itself, so observers can tell a
                // failed fetch from an empty one.
                favoriteCount.setValue(new Response2<Integer>(lastError));
            }
            if (ContentListUtils.sameItems(list, favorites.getValue())) {
                favorites.setValue(list);
            }
        } else {
            if (lastError == null) {
                // postValue is used off the main thread because setValue would throw there.
                favoriteCount.postValue(new Response2<>(list.size()));
            } else {
                favoriteCount.postValue(new Response2<Integer>(lastError));
            }
            if (ContentListUtils.sameItems(list, favorites.getValue())) {
                favorites.postValue(list);
            }
        }
    }

    /**
     * Set the favorite from the action end
     *
     * @param favorites - The favorites should be set
     * @param tvErr     - The error to be notified if any (otherwise, null value)
     */
    private void setFavorites(List<Content> favorites, TvError tvErr) {
        // The list reference is replaced whole, never appended to, so a reader already looping
        // keeps a consistent snapshot.
        favoriteItems = favorites;
        // Stored before publishing, because publishFavorites reads lastError to choose between the
        // count and the error.
        lastError = tvErr;

        // Publish the favorites
        publishFavorites();
    }

    private void resetLoaded() {
        // Clearing the flag first makes ensureFetched queue a new fetch even if one was already
        // done.
        started = false;
        ensureFetched();
    }

}
