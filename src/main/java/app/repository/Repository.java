/*
 * Base for a data source that keeps each entity in three stores keyed by bucket and id: parsed
 * models in memory, raw response text in the database, and a fetch status. Reads try memory first,
 * then parse the database text, and only then fetch over the network through the subclass's
 * fetchRaw and parse. fetchAsync publishes the cached value on a LiveData at once, marks the key
 * QUEUED and runs a FetchTask on the network executor, which stores the new response in both
 * caches and posts it. The status stays QUEUED or LOADING until resetStatus, clear or clearAll
 * runs, so repeat calls republish cached data without fetching again.
 */
package app.repository;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import app.net.api.ApiException;
import app.async.FetchTask;
import data.model.BaseModel;
import data.model.Resource;
import app.cache.service.CacheEventListener;
import app.cache.executor.ExecutorProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public abstract class Repository<T extends BaseModel> {

    protected Logger logger = LoggerFactory.getLogger("GenericRepository");

    protected ExecutorProvider session;

    protected final Cache<T> memoryCache;
    protected final Cache<String> databaseCache;
    protected final Cache<Integer> statusCache;

    protected final CacheEventListener tracker;
    /**
     * One LiveData serves every bucket and id. getLiveData creates it lazily and clear() drops it.
     */
    protected MutableLiveData<Resource<T>> liveData;

    private final String name;

    public Repository(@NonNull Context context, @NonNull CacheEventListener trackingListener, @NonNull ExecutorProvider session) {
        super();
        this.session = session;
        this.memoryCache = new MemoryCache<>(context, session);
        this.databaseCache = new DatabaseCache(context, session);
        this.statusCache = new StatusCache(context, session);
        this.tracker = trackingListener;
        // getName runs while this base constructor executes, before any subclass field
        // initializers, so its result must not depend on subclass fields.
        this.name = getName();
    }

    protected abstract boolean isCacheable();

    protected abstract String getName();

    protected abstract String fetchRaw() throws ApiException;

    protected abstract T parse(String response) throws ApiException;

    public void onBeforeFetch() throws ApiException {
    }

    /**
     * Called by the fetch task after a non-null parse. Returning false keeps the in-memory copy
     * and skips storing the new response; the default always stores it.
     */
    public boolean shouldRefresh(@NonNull T data) throws ApiException {
        return true;
    }

    public void onEntityLoaded(T data) throws ApiException {

    }

    /**
     * Drops memory and status but keeps the database text, so a later read can still rebuild the
     * model from it.
     */
    public void clear() {
        this.liveData = null;
        this.memoryCache.reset();
        this.statusCache.reset();
    }

    public void resetStatus(@NonNull String bucketId, @NonNull String id) {
        this.statusCache.put(bucketId, id, StatusCache.IDLE);
    }

    /**
     * Looks in memory, then the database, then fetches synchronously on the calling thread only
     * when withFetch is true. A database hit is returned without being put in memory. A fetched
     * response is written to the database but not to memory. Any ApiException from fetching or
     * parsing yields null.
     */
    public T loadBlocking(boolean withFetch, @NonNull String bucketId, @NonNull String id) {

        T data = loadFromMemory(bucketId, id);
        if (data != null) {
            return data;
        }

        data = loadFromDatabase(bucketId, id);
        if (data != null) {
            return data;
        }

        if (withFetch == true) {
            try {
                String response = fetchRaw();
                data = parse(response);
                storeRaw(response, bucketId, id);
                if (data != null) {
                    data.setSource(BaseModel.Source.WEB_SERVICE);
                }
                return data;
            } catch (ApiException e) {
                return null;
            }
        }
        return null;
    }

    public long getCacheTtl() {
        return 0L;
    }

    public long getRefreshDelay() {
        return 0L;
    }

    @NonNull
    protected MutableLiveData<Resource<T>> getLiveData() {
        if (this.liveData == null) {
            this.liveData = new MutableLiveData<>();
        }
        return this.liveData;
    }

    protected boolean hasCached(@NonNull String bucketId, @NonNull String id) {
        return loadFromMemory(bucketId, id) != null;
    }

    protected boolean isRefreshNeeded(@NonNull String bucketId, @NonNull String id) {
        Integer state = statusCache.get(bucketId, id);
        // A missing status counts as IDLE, so a key never seen before always needs a refresh.
        // QUEUED, LOADING or any other value does not.
        return state == null || state == StatusCache.IDLE;
    }

    public T loadFromMemory(@NonNull String bucketId, @NonNull String id) {
        T data = this.memoryCache.get(bucketId, id);
        if (data != null) {
            data.setSource(BaseModel.Source.CACHE);
        }
        return data;
    }

    public T loadFromDatabase(@NonNull String bucketId, @NonNull String id) {
        String raw = this.databaseCache.get(bucketId, id);
        T data = null;
        try {
            // Parse errors are swallowed, so unreadable stored text behaves like a miss and the
            // method returns null.
            data = raw != null ? parse(raw) : null;
        } catch (ApiException e) {
        }
        if (data != null) {
            data.setSource(BaseModel.Source.DATABASE);
        }
        return data;
    }

    public T loadCachedOrFetch(@NonNull String bucketId, @NonNull String id) {
        T data = loadFromMemory(bucketId, id);
        if (data != null) {
            return data;
        }
        data = loadFromDatabase(bucketId, id);
        if (data != null) {
            storeInMemory(data, bucketId, id);
            return data;
        }
        // On a full miss this starts a fetch and returns null at once; the fetched result arrives
        // only through the LiveData.
        fetchAsync(true, bucketId, id);
        return null;
    }

    /**
     * Unlike clear(), this also wipes the database. An exception from one store is ignored, and
     * the stores after it are then skipped.
     */
    public void clearAll() {
        try {
            this.memoryCache.reset();
            this.databaseCache.reset();
            this.statusCache.reset();
        } catch (Exception e) {
        }
    }

    public void removeFromDatabase(@NonNull String bucketId, @NonNull String id) {
        try {
            this.databaseCache.remove(bucketId, id);
            // Stores null in memory so the next memory lookup for this key misses. The status
            // entry is left unchanged.
            storeInMemory(null, bucketId, id);
        } catch (Exception e) {
        }
    }

    protected void storeInMemory(T data, @NonNull String bucketId, @NonNull String id) {
        this.memoryCache.put(bucketId, id, data);
    }

    public void storeJson(@NonNull JSONObject data, @NonNull String bucketId, @NonNull String id) {
        storeRaw(data.toString(), bucketId, id);
    }

    public void storeRaw(String data, @NonNull String bucketId, @NonNull String id) {
        this.databaseCache.put(bucketId, id, data);
    }

    /**
     * Never fetches. It returns the model's JSON from memory or the database, or null.
     */
    public String getRaw(@NonNull String bucketId, @NonNull String id) {
        T data = loadBlocking(false, bucketId, id);
        return data != null ? data.getJson() : null;
    }

    @NonNull
    public MutableLiveData<Resource<T>> fetchAsync(boolean withFetch, @NonNull final String bucketId, @NonNull final String id) {

        this.logger = LoggerFactory.getLogger("GenericRepository");

        final MutableLiveData<Resource<T>> result = getLiveData();

        T data = loadFromMemory(bucketId, id);
        // Database text is read only when the subclass is cacheable. A hit is promoted to memory
        // so later calls skip parsing.
        if (data == null && isCacheable()) {
            data = loadFromDatabase(bucketId, id);
            if (data != null) {
                data.setFetchedAt(getRefreshDelay());
                storeInMemory(data, bucketId, id);
            }
        }
        // Publish what is cached right away; a web fetch, if needed, posts its result later
        boolean isWEBFetchRequired = isRefreshNeeded(bucketId, id) && withFetch;
        // With withFetch true and a never-seen key, a memory hit gives refreshing(data) and a miss
        // gives loading(). With no fetch required, a cached value gives success(data), and nothing
        // cached gives error(null, null). setValue is the synchronous LiveData setter, so this
        // call must come from the main thread, while the task below uses postValue.
        result.setValue(isWEBFetchRequired ?
                (data != null ? Resource.refreshing(data) : Resource.loading()) :
                (data != null ? Resource.success(data) : Resource.error(null, null)));



        if (isWEBFetchRequired) {

            // Remember status of the queue, so we don't initiate same fetch twice
            this.statusCache.put(bucketId, id, StatusCache.QUEUED);

            FetchTask getData = new FetchTask(this.tracker, this.name,
                    new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            // Runs on the network executor thread, so every store and parse call
                            // below happens off the caller's thread.
                            onBeforeFetch();
                            // Remember status of the queue, so we don't initiate same fetch twice
                            statusCache.put(bucketId, id, StatusCache.LOADING);
                            long start = System.currentTimeMillis();
                            String raw = fetchRaw();
                            long stop = System.currentTimeMillis();
                            T data = parse(raw);
                            if (data != null) {
                                if (shouldRefresh(data)) {
                                    storeRaw(raw, bucketId, id);
                                    data.setCachedAt(getRefreshDelay());
                                    storeInMemory(data, bucketId, id);
                                    data.setSource(BaseModel.Source.WEB_SERVICE);
                                } else {
                                    // Falls back to the cached model with source CACHE. If memory
                                    // is empty, data becomes null and success(null) is posted.
                                    data = loadFromMemory(bucketId, id);
                                }
                            }
                            onEntityLoaded(data);
                            result.postValue(Resource.success(data));
                            // Elapsed fetch time in whole seconds, truncated: 2500 ms gives 2.
                            // FetchTask.done() sends it as the success event value.
                            return (int) ((stop - start) / 1000L);
                        }
                    }) {
                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    T data = loadFromMemory(bucketId, id);
                    if (data == null) {
                        Resource<T> report = Resource.error(null, throwable);
                        result.postValue(report);
                    }
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                }
            };
            // Nothing waits for the task; its completion is seen only through the LiveData and the
            // tracker.
            this.session.getNetworkExecutor().execute(getData);
        }
        return result;
    }


}
