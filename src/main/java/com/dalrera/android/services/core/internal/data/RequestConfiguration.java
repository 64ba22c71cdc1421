package com.dalrera.android.services.core.internal.data;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Database object storing which requests have to be updated
 *
 */
@Entity
public class RequestConfiguration {

    /**
     * Left at 0 so the database assigns an id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long dbId = 0;

    /**
     * Flags default to false.
     */
    public boolean updatePushConfiguration;

    public boolean updateIdentities;
}
