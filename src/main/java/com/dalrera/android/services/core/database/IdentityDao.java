/*
 * Room data-access interface for identity rows split by a numeric category column and for push
 * configurations keyed by connector. The LiveData variants re-run their query and emit again when
 * the queried table changes, while the plain variants read once on the calling thread.
 */
package com.dalrera.android.services.core.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.PushConfiguration;
import com.dalrera.android.services.core.internal.data.DbPushConfiguration;
import com.dalrera.android.services.core.internal.data.db.DbIdentity;

import java.util.List;

/**
 * Dao that handle request on Identities
 */
@Dao
public interface IdentityDao {

    /**
     * REPLACE means an identity whose primary key already exists overwrites the stored row instead
     * of failing with a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIdentities(DbIdentity... identities);

    @Query("SELECT * from identity where category=0")
    LiveData<List<Identity>> getCategoryZeroIdentitiesLive();

    @Query("SELECT * from identity where category=0")
    List<Identity> getCategoryZeroIdentities();

    @Query("SELECT * from identity where category=1")
    LiveData<List<Identity>> getCategoryOneIdentitiesLive();

    @Query("SELECT * from identity where category=1")
    List<Identity> getCategoryOneIdentities();

    /**
     * These are the same rows as the category 1 queries, returned as DbIdentity entities, the type
     * that insertIdentities and deleteIdentities accept.
     */
    @Query("SELECT * from identity where category=1")
    List<DbIdentity> getCategoryOneDbIdentities();

    /**
     * Returns null when no row has this connector.
     */
    @Query("SELECT * from DbPushConfiguration where push_configuration_connector=:connector")
    DbPushConfiguration getPushConfiguration(String connector);
    
    /**
     * Room maps the four selected columns onto PushConfiguration by column name.
     */
    @Query("SELECT push_configuration_connector, push_configuration_token, push_configuration_enabled, push_configuration_system_enabled from DbPushConfiguration where push_configuration_connector=:connector")
    LiveData<PushConfiguration> getPushConfigurationLive(String connector);

    @Query("SELECT push_configuration_connector, push_configuration_token, push_configuration_enabled, push_configuration_system_enabled from DbPushConfiguration where push_configuration_connector=:connector")
    PushConfiguration getPushConfigurationSummary(final String connector);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPushConfiguration(DbPushConfiguration configuration);

    /**
     * Clears push configurations for all connectors and returns the number of deleted rows.
     */
    @Query("DELETE FROM DbPushConfiguration")
    int deletePushConfigurations();

    /**
     * Rows are matched by primary key, and entities without a stored row are skipped.
     */
    @Delete
    void deleteIdentities(DbIdentity... identities);

    @Query("DELETE FROM identity where category=:category")
    void deleteIdentitiesByCategory(int category);

}
