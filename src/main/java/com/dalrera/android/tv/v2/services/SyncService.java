/*
 * Sync enablement comes as an observable Boolean rather than a direct value.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;

/**
 * Synchronisation of the user data between devices.
 */
public interface SyncService {

    LiveData<Boolean> isSyncEnabled();
}
