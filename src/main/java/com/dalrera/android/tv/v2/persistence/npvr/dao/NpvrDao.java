/*
 * Room data-access contract for two tables: npvr_record (recordings) and settings (integer values
 * keyed by string). The two LiveData readers re-emit whenever their table changes. Every other
 * method runs synchronously and returns only after its statement has finished. Besides plain
 * inserts and deletes, records can have recording_status switched between the literal values
 * 'local' and 'distant'.
 */
package com.dalrera.android.tv.v2.persistence.npvr.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalrera.android.tv.v2.persistence.npvr.entity.NpvrRecordEntity;
import com.dalrera.android.tv.v2.persistence.npvr.entity.SettingsEntity;

import java.util.List;

@Dao
public interface NpvrDao {

    /**
     * Rows come back in ascending begin_timestamp order, so observers see recordings by start
     * time. Rows with equal timestamps have no defined relative order.
     */
    @Query("select * from npvr_record order by begin_timestamp")
    LiveData<List<NpvrRecordEntity>> getRecords();

    /**
     * With REPLACE, an incoming row that collides on a unique constraint deletes the stored row
     * and takes its place, so re-inserting a known record overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecords(List<NpvrRecordEntity> records);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecord(NpvrRecordEntity record);

    @Query("delete from npvr_record where recording_id = :recordingId")
    void deleteRecord(String recordingId);

    @Query("delete from npvr_record where service_id = :serviceId and begin_timestamp = :beginTimestamp")
    void deleteRecordByServiceAndBegin(String serviceId, long beginTimestamp);

    /**
     * Only rows whose recording_status is exactly 'local' are removed. Rows with any other status,
     * including NULL, stay.
     */
    @Query("delete from npvr_record where recording_status = 'local'")
    void deleteLocalRecords();

    @Query("delete from npvr_record")
    void deleteAllRecords();

    @Query("update npvr_record set recording_status = 'local' where recording_id = :recordingId")
    void markRecordLocal(String recordingId);

    @Query("update npvr_record set recording_status = 'distant' where recording_id = :recordingId")
    void markRecordDistant(String recordingId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSetting(SettingsEntity setting);

    @Query("delete from settings where settings.`key` = :settingKey")
    void deleteSetting(String settingKey);

    @Query("delete from settings")
    void deleteAllSettings();

    /**
     * When no row has the key, the implementation returns 0, so a missing key and a stored 0 look
     * the same to the caller.
     */
    @Query("select value from settings where settings.`key` = :settingKey")
    int getSettingValue(String settingKey);

    @Query("select * from settings")
    LiveData<List<SettingsEntity>> getSettings();

    /**
     * Special request to find record by service identifier and diffusion ID
     *
     * @param channelItemServiceId serviceID to find
     * @param diffusionId          diffusionId to find
     *
     * @return a record, or null if none matches
     */
    @Query("SELECT * from npvr_record WHERE service_id = :channelItemServiceId AND diffusion_id = :diffusionId LIMIT 1")
    NpvrRecordEntity findRecord(String channelItemServiceId, String diffusionId);
}
