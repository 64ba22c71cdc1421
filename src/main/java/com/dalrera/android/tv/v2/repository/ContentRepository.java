/*
 * Declares one favourite lookup; its three-valued status lets observers tell an unknown state
 * apart from a content that is not a favourite.
 */
package com.dalrera.android.tv.v2.repository;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.Item;

/**
 * Per-content user state.
 */
public interface ContentRepository {

    enum FavoriteStatus {
        FAVORITE, NOT_FAVORITE, UNKNOWN
    }

    LiveData<FavoriteStatus> getFavoriteStatus(Item content);
}
