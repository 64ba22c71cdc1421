/*
 * Keeps one integer fetch state per bucket and id in nested in-memory maps, which are created
 * lazily. Every public method is synchronized on the instance. Repository writes QUEUED when it
 * schedules a fetch, LOADING when the fetch starts and IDLE on resetStatus, and reads the value to
 * decide whether to fetch again.
 */
package app.repository;

import android.content.Context;
import android.support.annotation.NonNull;

import app.cache.executor.ExecutorProvider;

import java.util.HashMap;
import java.util.Map;

public class StatusCache implements Cache<Integer> {

    public static final int QUEUED = -1;
    public static final int IDLE = 0;
    public static final int STARTED = 1;
    public static final int LOADING = 2;
    public static final int DONE = 3;

    private transient Map<String, Map<String, Integer>> entries;

    StatusCache(Context context, ExecutorProvider provider) {
    }

    @Override
    public synchronized void reset() {
        getEntries().clear();
    }

    @NonNull
    private Map<String, Map<String, Integer>> getEntries() {
        if (this.entries == null) {
            this.entries = new HashMap<>();
        }
        return this.entries;
    }

    @NonNull
    private Map<String, Integer> getBucket(String bucketId) {
        // Looking up an unknown bucket creates and stores an empty one, so even get and remove
        // leave a bucket behind.
        Map<String, Integer> bucket = getEntries().get(bucketId);
        if (bucket == null) {
            bucket = new HashMap<>();
            this.entries.put(bucketId, bucket);
        }
        return bucket;
    }

    @Override
    public synchronized void put(@NonNull String bucketId, @NonNull String id, @NonNull Integer entity) {
        getBucket(bucketId).put(id, entity);
    }

    @Override
    public synchronized Integer get(@NonNull String bucketId, @NonNull String id) {
        // Returns null for an id never stored; Repository.isRefreshNeeded treats that the same as
        // IDLE.
        return getBucket(bucketId).get(id);
    }

    @Override
    public synchronized void remove(@NonNull String bucketId, @NonNull String id) {
        getBucket(bucketId).remove(id);
    }

    @Override
    public synchronized void clearBucket(@NonNull String bucketId) {
        // Empties the bucket but keeps it, whereas reset removes every bucket.
        getBucket(bucketId).clear();
    }
}
