package com.dalrera.android.services.alerting.ui.remote;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import app.cache.executor.ExecutorProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * This class is responsible for fetching Bitmap resources.
 */
public final class BitmapContentFetcher
{
    /**
     * Bitmap loading retry delay in ms
     */
    private static final int RETRY_DELAY_MS = 1000;

    /**
     * Number of retry
     */
    private static final int MAX_RETRIES = 30;

    /**
     * CACHE SIZE
     */
    private static final int CACHE_SIZE = 3;

    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(BitmapContentFetcher.class);

    /**
     * Internal cache
     */
    @NonNull
    private final ArrayList<BitmapResult> cache = new ArrayList<>();

    /**
     * Retrofit instance
     */
    @Nullable
    private Retrofit retrofit = null;

    /**
     * Executor provider to execute Bitmap loading
     */
    @NonNull
    private final ExecutorProvider executor;

    /**
     * Client builder
     */
    @Nullable
    private final OkHttpClient.Builder clientBuilder;

    /**
     * Create a bitmap loader
     * @param executor ExecutorProvider used to load bitmap
     * @param clientBuilder OkHttpClient.Builder used to create a retrofit instance
     */
    public BitmapContentFetcher(@NonNull ExecutorProvider executor, @Nullable OkHttpClient.Builder clientBuilder) {
        this.executor = executor;
        this.clientBuilder = clientBuilder;
    }

    /**
     * Retrofit service interface
     */
    public interface BitmapContentService {

        /**
         * Fetch a bitmap
         * @param url url
         * @return Call instance
         */
        @GET
        Call<ResponseBody> fetchBitmap(@Url String url);

    }

    /**
     * Retrofit instance provider
     * @return Retrofit instance
     */
    @NonNull
    private Retrofit getRetrofit() {
        // Built lazily on first use, with no lock; two threads racing here may each build an
        // instance, and the last assignment wins.
        if (retrofit == null) {
            OkHttpClient.Builder clientBuilderTmp = clientBuilder;
            if (clientBuilderTmp == null) {
                clientBuilderTmp = new OkHttpClient.Builder();
            }

            // Every request passes a full URL through @Url, which overrides this base URL, but
            // Retrofit still requires one to build.
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.portal.example/") // dummy baseUrl
                    .addConverterFactory(new com.dalrera.android.services.alerting.ui.remote.converter.PlainTextConverterFactory())
                    .client(clientBuilderTmp.build())
                    .build();
        }
        return retrofit;
    }

    /**
     * Load a bitmap
     * @param url url
     * @return LiveData receiving the bitmap, null if anything gets wrong
     */
    @NonNull
    @MainThread
    public LiveData<Bitmap> loadBitmap(@NonNull final String url) {
        // A fresh LiveData per call; it receives exactly one value, which is null when loading
        // fails or retries run out.
        final MutableLiveData<Bitmap> liveData = new MutableLiveData<>();
        this.executor.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the network executor because getBitmap may block for up to about 30
                // seconds while retrying.
                Bitmap bitmap = getBitmap(url);
                liveData.postValue(bitmap);
            }
        });
        return liveData;
    }

    /**
     * Download a bitmap
     * @param url url
     * @return Bitmap, null if anything gets wrong
     */
    @Nullable
    @WorkerThread
    public Bitmap downloadBitmap(@NonNull String url) {
        Bitmap result = null;

        try {
            // No converter here handles ResponseBody, so Retrofit's built-in handling returns the
            // raw body for decodeBitmap.
            Call<ResponseBody> call = getRetrofit().create(BitmapContentService.class).fetchBitmap(url);

            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                result = decodeBitmap(response.body());
            }
        } catch (IOException e) {
            // Ignore
        }

        // Runs on failure too: a null result removes the placeholder entry so a later request
        // downloads again instead of waiting on it.
        updateCache(url, result);

        return result;
    }

    /**
     * Return the loaded bitmap
     * @param url url
     * @return Bitmap, null if anything gets wrong
     */
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(@NonNull String url) {
        // Starts the retry count at 0, allowing up to MAX_RETRIES waits of RETRY_DELAY_MS before
        // null is returned.
        return getBitmapWithRetry(url, 0);
    }

    /**
     * Return the cached entry of the given url. If the entry holds a bitmap, it is moved to the end of the cache.
     * If no entry exists, an unloaded entry is added and null is returned.
     *
     * This method is thread safe.
     *
     * @param url url to find or add
     * @return bitmap result
     */
    @Nullable
    public BitmapResult getCacheEntry(@NonNull String url) {
        synchronized (cache) {

            // The lookup and the placeholder insert share one lock, so only one caller per URL
            // gets null and becomes the downloader.
            BitmapResult cacheEntry = findEntry(cache, url);
            if (cacheEntry != null) {
                if (cacheEntry.bitmap != null) {
                    // Update cache with an already valid bitmap entry
                    addToCache(cache, cacheEntry);
                }
            } else {
                // Create a new unloaded bitmap result
                cache.add(new BitmapResult(url));
            }

            // Null means "no entry existed, caller must download"; a non-null entry with a null
            // bitmap means another thread is loading it.
            return cacheEntry;
        }
    }

    /**
     * Update the cache entry of the given url: the entry is removed if the bitmap is null, stored otherwise.
     *
     * This method is thread safe.
     *
     * @param url url to update
     * @param bitmap result to update
     */
    public void updateCache(@NonNull String url, @Nullable Bitmap bitmap) {
        synchronized (cache) {

            // A new entry with the same url compares equal (equality uses url only), so it can
            // remove or replace the existing placeholder.
            BitmapResult cacheEntry = new BitmapResult(url);
            if (bitmap == null) {
                cache.remove(cacheEntry);
            } else {
                cacheEntry.bitmap = bitmap;
                addToCache(cache, cacheEntry);
            }

            return;
        }
    }

    /**
     * Load bitmap with some retry. When the url is already cached without a bitmap,
     * we wait 1 second before to invoke this method again. This behavior help us to perform some retry.
     *
     * @param url url
     * @param count number of retry done (should be 0 for the initial call)
     * @return Bitmap you get if bitmap should be ready, null else
     */
    @Nullable
    @WorkerThread
    public Bitmap getBitmapWithRetry(@NonNull String url, int count) {
        Bitmap result = null;

        // This call also registers a placeholder when it returns null, which marks this thread as
        // the downloader for the URL.
        BitmapResult cacheEntry = getCacheEntry(url);

        if (cacheEntry != null) {
            if (cacheEntry.bitmap != null) {
                result = cacheEntry.bitmap;
            } else {
                try {
                    // An interrupt only cuts this wait short; the retry still runs and the
                    // interrupt flag stays cleared.
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException e) {
                    // Ignore
                }
                // After MAX_RETRIES (30) waits of 1000 ms, about 30 s in all, null is returned.
                // Each retry adds a stack frame.
                if (count < MAX_RETRIES) {
                    result = getBitmapWithRetry(url, count + 1);
                }
            }
        } else {
            result = downloadBitmap(url);
        }

        return result;
    }

    /**
     * Decode bitmap from response body
     * @param responseBody body
     * @return Bitmap
     */
    @Nullable
    private Bitmap decodeBitmap(@Nullable ResponseBody responseBody) {
        Bitmap result = null;

        try {
            if (responseBody != null) {
                InputStream inputStream = responseBody.byteStream();
                // Any decoding failure, including an out-of-memory error, is caught by the
                // Throwable handler below and yields null. A stream that is not an image also
                // gives null.
                result = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Throwable th) {
            // Ignore
        }

        return result;
    }

    /**
     * Bitmap result
     */
    private static class BitmapResult {
        /**
         * Url
         */
        @NonNull
        public final String url;

        /**
         * Bitmap
         */
        public Bitmap bitmap;

        public BitmapResult(@NonNull String url) {
            this.url = url;
        }

        /**
         * Equality and hash use url only, so the list holds at most one entry per url whether or
         * not it has a bitmap.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || BitmapResult.class != o.getClass()) return false;

            BitmapResult that = (BitmapResult) o;

            return url.equals(that.url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            return "BitmapResult{" +
                    "bitmap=" + (bitmap != null) +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * Find a bitmap result from a collection of bitmap result.
     * @param cache cache to use
     * @param url url to find
     * @return Bitmap result
     */
    @Nullable
    public BitmapResult findEntry(@NonNull ArrayList<BitmapResult> cache, @NonNull String url) {
        for (BitmapResult result : cache) {
            if (url.equals(result.url)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Add bitmap result to cache (cache is ensured to contain at most CACHE_SIZE bitmap results)
     * @param cache cache to use
     * @param newEntry new entry to add
     */
    public void addToCache(@NonNull ArrayList<BitmapResult> cache, @NonNull BitmapResult newEntry) {
        // Removing first moves an existing entry to the end, the most recently used slot. Index 0
        // is evicted when there are more than 3 entries.
        cache.remove(newEntry);
        cache.add(newEntry);
        if (cache.size() > CACHE_SIZE) {
            cache.remove(0);
        }
    }

}
