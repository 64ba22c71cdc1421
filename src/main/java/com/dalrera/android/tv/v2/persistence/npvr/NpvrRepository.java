/*
 * Declares what the recording repository offers: LiveData views of the stored recordings and of
 * the tolerance settings, lookups and counts, inserts, deletions keyed by several identifiers, and
 * setters for the margins and the recording limit. NpvrDatabaseHolder hands out an
 * NpvrRepositoryImpl through this interface once the database is built.
 */
package com.dalrera.android.tv.v2.persistence.npvr;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.model.u.Tolerance;

import java.util.List;

public interface NpvrRepository {

    LiveData<List<Recording>> getRecordsLiveData();

    LiveData<Tolerance> getSettingsLiveData();

    boolean hasRecord(String identifier, String agId);

    void insertRecords(List<Recording> records);

    void insertRecord(Recording record);

    void deleteRecord(Integer record);

    void clearRecords();

    void deleteRecordByServiceId(String id);

    void deleteRecordByDiffusionId(String id);

    void deleteRecordByEpgId(String id);

    void setRecordingStatus(String recordingId, long status);

    int countRecords();

    void setMarginBefore(Integer marginBefore);

    void setMarginAfter(Integer marginAfter);

    void setMaxRecordings(Integer maxRecordings);

    int countSettings();

    void clearSettings();
}
