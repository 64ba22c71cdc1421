/*
 * Holds parsed models in nested maps, bucket id to entry id to model, for the life of the object
 * only. Every public method is synchronized on the instance. The private helpers create the outer
 * map and each bucket on first use, so callers never receive a null map.
 */
package app.repository;

import android.content.Context;
import android.support.annotation.NonNull;

import data.model.BaseModel;
import app.cache.executor.ExecutorProvider;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache<V extends BaseModel> implements Cache<V> {

    private transient Map<String, Map<String, V>> entries;

    MemoryCache(Context context, ExecutorProvider provider) {
    }

    @Override
    public synchronized void reset() {
        // Removes every bucket, whereas clearBucket empties one bucket and keeps it.
        getEntries().clear();
    }

    @NonNull
    private Map<String, Map<String, V>> getEntries() {
        if (this.entries == null) {
            this.entries = new HashMap<>();
        }
        return this.entries;
    }

    @NonNull
    private Map<String, V> getBucket(String bucketId) {
        // Looking up a bucket never seen before stores an empty bucket. For example, get("u2",
        // "x") returns null but leaves an empty u2 bucket behind.
        Map<String, V> bucket = getEntries().get(bucketId);
        if (bucket == null) {
            bucket = new HashMap<>();
            this.entries.put(bucketId, bucket);
        }
        return bucket;
    }

    @Override
    public synchronized void put(@NonNull String bucketId, @NonNull String id, @NonNull V entity) {
        // A null model can be stored here; Repository.removeFromDatabase relies on that so the
        // next memory lookup misses.
        getBucket(bucketId).put(id, entity);
    }

    @Override
    public synchronized V get(@NonNull String bucketId, @NonNull String id) {
        return getBucket(bucketId).get(id);
    }

    @Override
    public synchronized void remove(@NonNull String bucketId, @NonNull String id) {
        getBucket(bucketId).remove(id);
    }

    @Override
    public synchronized void clearBucket(@NonNull String bucketId) {
        getBucket(bucketId).clear();
    }
}
