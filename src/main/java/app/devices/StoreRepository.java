/*
 * Loads the store list from the Gaia stores web service and publishes it as three LiveData lists:
 * VOD plus replay stores, replay stores alone, and replayable favorites. Session changes, the
 * getters and the access checks all go through refreshAsync, which runs syncStores on the network
 * executor. syncStores is synchronized and calls the server only when the UpdateTracker needs an
 * update or no successful pass has set synced. Each response is saved to the TvRepository, and
 * each outcome is sent to the EventLogger and ErrorReporter. While nothing has been fetched,
 * stored recordings and replays are posted instead.
 */
package app.devices;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.tv.mapper.ContentCache;
import app.tv.mapper.ContentListUtils;
import app.tv.mapper.ResponseMapper;
import app.tv.mapper.UpdateTracker;
import app.tv.mapping.GroupInfo;
import app.tv.mapping.TvRepository;

import api.model.ErrorInfo;
import api.model.RequestHeaders;

import com.dalrera.android.tv.gaia.v2.ws.stores.GaiaV2StoresApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.stores.Store;
import com.dalrera.android.tv.gaia.v2.ws.stores.StoreGroups;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.api.StoreProvider;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;

public class StoreRepository implements StoreProvider
{
    /**
     * Group name that hasStoreAccess looks up in the repository.
     */
    public static final String STORE_NAME = "Store::NeoStore";

    // LOGGER

    private static final Logger LOG = LoggerFactory.getLogger(StoreRepository.class);

    // MEMBERS

    private TvRepository dataSource;
    private Application application;
    private ExecutorProvider executor;
    /**
     * Marked busy before a sync pass or a reset, and released to idle at the end of every
     * syncStores call.
     */
    private ContentCache eventTracker;
    private GaiaApiClient gaiaProvider;
    /**
     * Taken from gaiaProvider once in the constructor; syncStores calls getStores on it.
     */
    private GaiaV2StoresApiWebService storesApi;
    /**
     * Optional, and null when the shorter constructor is used; it is passed to toAssets and to
     * dataSource.onProviderUpdate.
     */
    @Nullable
    private ContentRightsProvider storeFilter;

    private ProfileProvider sessionProvider;
    private EventLogger statusWriter;
    private ErrorReporter errorReporter;

    /**
     * Tracks the update cycle under the key gaia.v2.stores; its needsUpdate, startUpdate, markDone
     * and markFailed calls decide whether syncStores calls the server.
     */
    private UpdateTracker syncState;
    /**
     * Filled from worker threads with postValue so observers receive values on the main thread;
     * the getters return these same instances for the object's whole life.
     */
    private MutableLiveData<List<Asset>> vodCatalogs = new MutableLiveData<>();
    private MutableLiveData<List<Asset>> replayCatalogs = new MutableLiveData<>();
    private MutableLiveData<List<Asset>> filteredCatalogs = new MutableLiveData<>();
    /**
     * Set true only in filterFavorites after a successful response is converted, and cleared by
     * resetStores. While it is false, syncStores fetches whatever syncState says, and refreshAsync
     * may post stored data.
     */
    private boolean synced = false;

    // CONSTRUCTOR

    public StoreRepository( TvRepository dataSource, Application application, ExecutorProvider executor, ContentCache eventTracker, GaiaApiClient gaiaProvider, ProfileProvider sessionProvider, EventLogger statusWriter, ErrorReporter errorReporter )
    {
        // Delegates with a null store filter.
        this(  dataSource,  application, executor, eventTracker,  gaiaProvider, null, sessionProvider, statusWriter, errorReporter);
    }

    public StoreRepository( TvRepository dataSource, Application application, ExecutorProvider executor, ContentCache eventTracker, GaiaApiClient gaiaProvider, @Nullable ContentRightsProvider storeFilter, ProfileProvider sessionProvider, EventLogger statusWriter, ErrorReporter errorReporter )
    {
        this.dataSource = dataSource;
        this.application = application;
        this.executor = executor;
        this.eventTracker = eventTracker;
        this.gaiaProvider = gaiaProvider;
        this.storeFilter = storeFilter;
        this.sessionProvider = sessionProvider;
        this.statusWriter = statusWriter;
        this.errorReporter = errorReporter;

        this.storesApi = gaiaProvider.getStoresApiWebService();
        this.syncState = new UpdateTracker( "gaia.v2.stores", dataSource );
    }

    // SESSION

    @Override
    public void setAvailable( boolean available )
    {
        // Any availability change, true or false, clears the synced state and starts a refetch.
        resetStores();
    }

    @Override
    public void reset()
    {

    }

    @Override
    public void disconnect()
    {
        resetStores();
    }

    /**
     * Clears synced, the repository's expired data and the tracker, so the next syncStores pass
     * always calls the server, and then starts that pass; the busy mark set here is released at
     * the end of that pass.
     */
    private void resetStores( )
    {
        eventTracker.markBusy();

        synced = false;
        dataSource.clearExpired();
        syncState.reset();

        refreshAsync();
    }

    @Override
    @UiThread
    public void refresh()
    {
        // Unlike resetStores, this resets only the tracker and keeps synced and the repository
        // data.
        syncState.reset();

        refreshAsync();
    }

    @Override
    @WorkerThread
    public synchronized void syncStores()
    {
        if ( syncState.needsUpdate() || !synced )
        {
            eventTracker.markBusy();
            syncState.startUpdate();

            boolean stateOk = false;
            // One result record per request, tagged for the logger; the HTTP code is added as the
            // attempt once a response arrives.
            RequestResult.Builder builder = RequestResult.builder().setTag( "gaia" ).setRequestId( "stores_v1" );
            Call<StoreGroups> call = storesApi.getStores( RequestHeaders.getHeaders( sessionProvider ) );
            try
            {
                // Blocking call, which is why this method runs on a worker thread; an IOException
                // jumps to the outer catch and leaves stateOk false.
                Response<StoreGroups> response = call.execute();
                builder.setAttempt( response.code() );

                if ( response.isSuccessful() )
                {
                    // body() may be null, so each groups access below checks for null, and
                    // toAssets then gives an empty list.
                    StoreGroups groups = response.body();

                    stateOk = true;

                    statusWriter.report( builder.withSuccess().build() );

                    // save
                    dataSource.onProviderUpdate( storeFilter, groups );

                    // convert
                    List<Asset> vodAssets = ContentListUtils.concat(
                            toAssets( storeFilter, Asset.Section.VOD_CATALOG, groups == null ? null : groups.getSvodStores() ),
                            toAssets( storeFilter, Asset.Section.REPLAY_CATALOG, groups == null ? null : groups.getReplayStores() )
                    );
                    // The VOD list holds the SVOD stores followed by the replay stores, each
                    // tagged with its own section, so replay stores appear in both the VOD and the
                    // replay lists.
                    postVodCatalogs( vodAssets );

                    List<Asset> replayAssets = toAssets( storeFilter, Asset.Section.REPLAY_CATALOG, groups == null ? null : groups.getReplayStores() );
                    postReplayCatalogs( replayAssets );

                    // Filtering the combined list also sets synced, which stops refreshAsync from
                    // posting stored catalogs afterwards.
                    List<Asset> filteredAssets = filterFavorites(vodAssets);
                    postFilteredCatalogs( filteredAssets );
                }
                else
                {
                    // Error path: the body is parsed with the client's converter into ErrorInfo,
                    // and its internal code becomes the result message when present.
                    ResponseBody errorBody = response.errorBody();
                    builder.setAttempt( response.code() );

                    if ( errorBody != null )
                    {
                        try
                        {
                            Converter<ResponseBody, ErrorInfo> converter = gaiaProvider.getResponseConverter();
                            ErrorInfo error = converter.convert(errorBody);

                            errorReporter.addError( TvError.builder()
                                        .withMessage( "updateStoresSync().onResponse().!isSuccessful()" )
                                        .withExtra( error )
                                        .build() );

                            if (error != null)
                                builder.setMessage( error.getInternalCode() );
                        }
                        catch (IOException e )
                        {
                            // A body that fails to parse still records an error, with the parse
                            // exception as its cause.
                            errorReporter.addError( TvError.builder()
                                    .withMessage( "updateStoresSync().onResponse().!isSuccessful()" )
                                    .withCause( e )
                                    .build() );

                            builder.setError( e );
                        }
                    }
                    else
                    {
                        // With no error body, only the HTTP code is recorded.
                        errorReporter.addError( TvError.builder().withMessage( "updateStoresSync().onResponse().!isSuccessful() - Code=" + response.code() ).build() );
                    }

                    // Every non-success response, parsed or not, is reported once as a failure.
                    statusWriter.report( builder.withFailure().build() );
                }
            }
            catch ( IOException e )
            {
                // Failure of execute itself, such as a network error: the builder gets no response
                // code.
                errorReporter.addError( TvError.builder().withMessage( "updateStoresSync().onFailure()" ).withCause( e ).build() );

                statusWriter.report( builder.withFailure().setError( e ).build() );
            }

            // Closes the update only if the tracker still reports it running, since refresh or
            // resetStores can reset the tracker from another thread during the call.
            if ( syncState.isUpdating() )
            {
                if ( stateOk )
                    syncState.markDone();
                else syncState.markFailed();
            }
        }

        // Runs whether or not a fetch happened, pairing with markBusy from this call or from
        // resetStores.
        eventTracker.releaseIdle();
    }

    // ACCESSORS

    @UiThread
    public LiveData<List<Asset>> getVodCatalogs()
    {
        // Each getter starts a background refresh and returns the LiveData at once; values arrive
        // later through postValue.
        refreshAsync();

        return vodCatalogs;
    }

    @UiThread
    public LiveData<List<Asset>> getReplayCatalogs()
    {
        refreshAsync();

        return replayCatalogs;
    }

    @UiThread
    public LiveData<List<Asset>> getFilteredCatalogs()
    {
        refreshAsync();

        return filteredCatalogs;
    }

    /**
     * If getGroup returns null the store counts as accessible; only an existing group whose
     * getAccess is false denies it.
     */
    public boolean hasStoreAccess()
    {
        // The refresh is asynchronous, so this check reads what the repository holds now, not the
        // result of this refresh.
        refreshAsync();

        GroupInfo group = dataSource.getGroup( STORE_NAME );

        return group == null || group.getAccess();
    }

    /**
     * Same rule as hasStoreAccess, for any group name.
     */
    public boolean hasAccess( String group )
    {
        refreshAsync();

        GroupInfo groInfo = dataSource.getGroup( group );

        return groInfo == null || groInfo.getAccess();
    }

    // REFRESH

    @UiThread
    public void refreshAsync()
    {
        // Every call queues a new task; the lock on syncStores and the tracker decide whether that
        // task actually calls the server.
        executor.getNetworkExecutor().execute( new Runnable()
        {
            @Override
            public void run()
            {
                syncStores();

                // nothing posted yet: fall back on the stored catalogs
                if ( !synced && replayCatalogs.getValue() == null )
                {
                    // Example: a first pass offline fails, synced stays false and no replay list
                    // was posted, so the repository's recordings and replays are shown instead;
                    // the filtered list gets no fallback.
                    postVodCatalogs( dataSource.getRecordings() );
                    postReplayCatalogs( dataSource.getReplays() );
                }
            }
        } );
    }


    // SETTERS

    @WorkerThread
    private void postVodCatalogs(List<Asset> assets)
    {
        // postValue may be called from any thread; if several posts arrive before the main thread
        // runs, only the last one is delivered.
        vodCatalogs.postValue( assets );
    }

    @WorkerThread
    private void postReplayCatalogs(List<Asset> assets)
    {
        replayCatalogs.postValue( assets );
    }

    @WorkerThread
    private void postFilteredCatalogs( List<Asset> assets )
    {
        filteredCatalogs.postValue( assets );
    }

    /**
     * Keeps assets whose id is in the server config's favorite ids and that are replayable; a null
     * favorites list yields an empty result. The favorites list is read again for each asset.
     */
    private List<Asset> filterFavorites( List<Asset> assets )
    {
        List<Asset> filtered = new ArrayList<>();
        for (Asset asset:assets)
        {
            List<String> favorites = gaiaProvider.getServerConfig().getFavoriteIds();
            if (favorites != null && favorites.contains(asset.getId()) && asset.isReplayable())
                filtered.add(asset);
        }

        // Marks a completed sync; only the success path of syncStores reaches this point.
        synced = true;
        return filtered;
    }

    /**
     * Maps each Store to an Asset in the given section, copying the id, the name as title, access
     * as availability, the Chromecast restriction as downloadable, logo images, and legal terms as
     * an extra. A null or empty list gives an empty list, never null.
     */
    @WorkerThread
    private static List<Asset> toAssets( @Nullable ContentRightsProvider storeFilter, Asset.Section section, List<Store> list )
    {
        ArrayList<Asset> assets = new ArrayList<>();

        if ( list != null && list.size() > 0 )
        {
            for (Store store : list)
            {
                if ( storeFilter == null || ( storeFilter == null || !storeFilter.hasRight( store.getId(), store.getName() )) )
                    assets.add( Asset.builder().withId( store.getId() ).withSection( section ).withTitle( store.getName() ).withAvailable( store.isAccess() ).withDownloadable( store.getRestrictions().isChromecast() ).withImages( ResponseMapper.toLogoImages( store.getImages() )).withExtra( "extra_replay_legal_terms", store.getLegalTerms() ).build() );
            }
        }

        return assets;
    }
}
