package com.dalrera.android.services.common.api.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Model class representing a pair of long value
 */
public class LongPair {

    /**
     * Special long value to be used when a long characterize something that does not exist
     */
    public static final long NONE = -1;

    /**
     * Boxed values, so either part may be null; NONE is a separate marker for a value that does
     * not exist.
     */
    public final Long first;

    public final Long second;

    public LongPair(@Nullable Long first, @Nullable Long second) {
        this.first = first;
        this.second = second;
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }
}
