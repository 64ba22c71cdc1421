/*
 * Declares the Room queries, inserts and deletes for four tables: configuration entries, a single
 * advertising-id record, the init-app responses and the init-app statuses. Most lookups come in
 * two forms. One returns LiveData for observers on the UI thread, and the other runs synchronously
 * on a worker thread. The "latest" response and status queries take the row with the highest id,
 * so inserting a new row makes it current without removing older ones. Inserts use REPLACE, so a
 * row whose key already exists is overwritten instead of failing.
 */
package com.dalrera.android.services.core.database;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Dimensions;
import com.dalrera.android.services.common.api.data.EntryGroup;
import com.dalrera.android.services.common.api.data.Record;
import com.dalrera.android.services.common.api.data.Status;
import com.dalrera.android.services.core.internal.data.ServerResponse;
import com.dalrera.android.services.core.internal.data.WsInitApp;

import java.util.List;

@Dao
public interface InitAppDao {

    /**
     * DISTINCT collapses duplicate values stored under the same name and key, and the
     * single-String return keeps only the first row that remains.
     */
    @NonNull
    @UiThread
    @Transaction
    @Query("SELECT distinct value FROM ConfigurationEntry WHERE name=:name AND `key`=:key")
    LiveData<String> getLiveValue(String name, String key);

    /**
     * Synchronous form of the lookup above, and it gives null when no entry matches the name and
     * key.
     */
    @Nullable
    @WorkerThread
    @Transaction
    @Query("SELECT distinct value FROM ConfigurationEntry WHERE name=:name AND `key`=:key")
    String getValue(String name, String key);

    /**
     * Ignores the name, and ORDER BY name makes the choice repeatable: if names "a" and "b" both
     * hold the key, the value under "a" is returned.
     */
    @NonNull
    @UiThread
    @Transaction
    @Query("SELECT value FROM ConfigurationEntry WHERE `key`=:key ORDER BY name limit 1")
    LiveData<String> getLiveValueByKey(String key);

    @Nullable
    @WorkerThread
    @Transaction
    @Query("SELECT value FROM ConfigurationEntry WHERE `key`=:key ORDER BY name limit 1")
    String getValueByKey(String key);

    /**
     * Returns the number of rows removed, which is 0 when the table was already empty.
     */
    @Query("DELETE FROM GAdId")
    int deleteGoogleAdId();

    @Query("SELECT * FROM GAdId LIMIT 1")
    Record getGoogleAdId();

    @Query("SELECT * FROM GAdId LIMIT 1")
    LiveData<Record> getLiveGoogleAdId();

    @Query("DELETE FROM configurationentry")
    int deleteConfigurations();

    /**
     * Only the name column is selected, so each EntryGroup is filled from one distinct name.
     */
    @Transaction
    @Query("SELECT distinct name from ConfigurationEntry")
    List<EntryGroup> getConfigurationNames();

    @Transaction
    @Query("SELECT distinct name from ConfigurationEntry")
    LiveData<List<EntryGroup>> getLiveConfigurationNames();

    /**
     * Returns the row ids in the same order as the arguments.
     */
    @Insert(onConflict = REPLACE)
    Long[] insertConfigurationEntries(EntryGroup.EntryItem... entryItems);

    @Insert(onConflict = REPLACE)
    void insertResponse(WsInitApp.Response response);

    /**
     * Maps only nps and redirectToStore of the newest response into Dimensions.
     */
    @Query("SELECT nps, redirectToStore FROM init_app_response ORDER BY id DESC LIMIT 1")
    LiveData<Dimensions> getLiveResponse();

    @Query("DELETE FROM init_app_response")
    void deleteResponses();

    /**
     * Reads the server and device timestamps from the newest response row, ordered by id.
     */
    @Query("SELECT server_timestamp, device_timestamp FROM init_app_response ORDER BY id DESC LIMIT 1")
    ServerResponse getServerResponse();

    @Query("SELECT id, app_action, message, url, count FROM init_app_status ORDER BY id DESC LIMIT 1")
    Status getStatus();

    @Query("SELECT id, app_action, message, url, count FROM init_app_status ORDER BY id DESC LIMIT 1")
    LiveData<Status> getLiveStatus();

    @Insert(onConflict = REPLACE)
    void insertStatus(Status status);


    @Insert(onConflict = REPLACE)
    void insertGoogleAdId(Record googleAdId);

    @Query("DELETE FROM init_app_status")
    void deleteStatus();

}
