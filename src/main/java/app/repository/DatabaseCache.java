/*
 * Stores raw response text in the user cache database as one CacheEntry per bucket id and entry
 * id, calling the DAO directly on the caller's thread. put looks the pair up first, then updates
 * an existing entry or inserts a new one. get returns the stored raw text, or null when no entry
 * exists.
 */
package app.repository;

import android.content.Context;
import android.support.annotation.NonNull;

import app.cache.executor.ExecutorProvider;
import com.welvelia.android.selfcare.common.db.CacheEntry;
import com.welvelia.android.selfcare.common.db.UserCacheDatabase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseCache implements Cache<String> {

    final static Logger LOG = LoggerFactory.getLogger(DatabaseCache.class);

    private final UserCacheDatabase database;

    DatabaseCache(Context context, ExecutorProvider provider) {
        database = UserCacheDatabase.getInstance(context, provider);
    }

    @Override
    public void reset() {
        // Deletes entries of every bucket, while clearBucket deletes those of a single bucket id.
        this.database.userCacheDao().clear();
    }


    @Override
    public void put(@NonNull String bucketId, @NonNull String id, @NonNull String entity) {
        CacheEntry cached = new CacheEntry(bucketId, id, entity);
        // The lookup picks between update and insert, so a second put for the same bucket and id
        // goes through update rather than insert.
        if (this.database.userCacheDao().findByUserAndData(bucketId, id) != null) {
            this.database.userCacheDao().update(cached);
        } else {
            this.database.userCacheDao().insert(cached);
        }

    }

    @Override
    public String get(@NonNull String bucketId, @NonNull String id) {
        CacheEntry cached = this.database.userCacheDao().findByUserAndData(bucketId, id);
        // A missing entry gives null, which Repository.loadFromDatabase treats as a miss.
        return cached != null ? cached.getRawData() : null;
    }

    @Override
    public void remove(@NonNull String bucketId, @NonNull String id) {
        this.database.userCacheDao().deleteByUserAndData(bucketId, id);
    }

    @Override
    public void clearBucket(@NonNull String bucketId) {
        this.database.userCacheDao().deleteByUser(bucketId);
    }

}
