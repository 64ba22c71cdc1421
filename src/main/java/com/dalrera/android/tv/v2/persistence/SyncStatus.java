/*
 * Four constants whose ordinal() values follow the declared order, starting with IDLE at 0.
 */
package com.dalrera.android.tv.v2.persistence;

/**
 * State of a data synchronisation.
 */
public enum SyncStatus {
    IDLE, SYNCING, DONE, FAILED
}
