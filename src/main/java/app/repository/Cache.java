/*
 * Two-level key-value store: each value sits under a bucket id and a key. clearBucket drops one
 * bucket and reset drops all of them.
 */
package app.repository;

import android.support.annotation.NonNull;

public interface Cache<T> {

    void remove(@NonNull String bucketId, @NonNull String key);

    void put(@NonNull String bucketId, @NonNull String key, @NonNull T value);

    T get(@NonNull String bucketId, @NonNull String key);

    void reset();

    void clearBucket(@NonNull String bucketId);
}
