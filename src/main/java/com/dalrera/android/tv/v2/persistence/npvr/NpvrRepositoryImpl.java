/*
 * Stores recordings and recording settings through the Room database and exposes them as LiveData.
 * Each write goes through RecordDao inside a transaction that is marked successful only after its
 * DAO calls return, so an exception leaves endTransaction to roll the work back. The two LiveData
 * getters map the DAO streams through NpvrMapper into a MediatorLiveData, and publish only when
 * the mapped value differs from the one already held. Settings are key/value rows keyed by the
 * constants declared here, which NpvrMapper also reads to build a Tolerance.
 */
package com.dalrera.android.tv.v2.persistence.npvr;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.recording.Recording;
import com.dalrera.android.tv.v2.model.u.Tolerance;
import com.dalrera.android.tv.v2.persistence.npvr.entity.NpvrRecordEntity;
import com.dalrera.android.tv.v2.persistence.npvr.entity.SettingsEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Repository class that works with persistence (Room)
 */
public class NpvrRepositoryImpl implements NpvrRepository {

    // -- Constants

    public static final String KEY_REMAINING_TIME = "remaining_time";
    public static final String KEY_MAXIMUM_TIME = "maximum_time";
    public static final String KEY_START_MARGIN = "start_margin";
    public static final String KEY_END_MARGIN = "end_margin";

    private static final Logger LOGGER = LoggerFactory.getLogger(NpvrRepositoryImpl.class);

    // -- Regex

    private static final Pattern EPG_REF_PATTERN = Pattern.compile("EpgRefDiffusion::(\\d*)", Pattern.CASE_INSENSITIVE);

    // -- Repository

    private NpvrDatabase database;

    NpvrRepositoryImpl(NpvrDatabase database) {
        this.database = database;
    }

    /**
     * Two lists count as the same when both are null, or when they have the same size and every
     * item of the second finds an item of the first with the same title that is also equal to it,
     * in any order. Example: [A, B] against [B, A] gives false; [A] against [A2], where A2 has A's
     * title but a changed field, gives true.
     */
    private static boolean hasDifferentItems(List<Recording> programs1, List<Recording> programs2) {

        boolean different = false;

        if (programs1 == null) {
            if (programs2 != null) {
                different = true;
            }
        } else if (programs2 == null) {
            different = true;
        } else if (programs1.size() != programs2.size()) {
            different = true;
        } else {
            for (Recording program2 : programs2) {

                boolean found = false;

                for (Recording program1 : programs1) {
                    if (TextUtils.equals(program2.getTitle(), program1.getTitle())) {
                        if (!program2.equals(program1)) {
                            different = true;
                        }
                        found = true;
                        // Matching stops at the first item of programs1 with that title. The outer
                        // loop keeps checking after an unequal pair, but it stops as soon as a
                        // title is missing, since the answer is then settled.
                        break;
                    }
                }

                if (!found) {
                    different = true;
                    break;
                }
            }
        }

        return different;
    }

    @Override
    public LiveData<List<Recording>> getRecordsLiveData() {
        // Source
        final LiveData<List<NpvrRecordEntity>> npvrsLiveData = database.getRecordDao().getRecords();

        // Result
        final MediatorLiveData<List<Recording>> result = new MediatorLiveData<>();

        // The first emission is always published, even an empty list, because the mediator's value
        // starts as null and toModelList never returns null. Later emissions that map to equal
        // recordings are dropped, so observers are not woken for unchanged data.
        result.addSource(npvrsLiveData, new Observer<List<NpvrRecordEntity>>() {
            @Override
            public void onChanged(@Nullable List<NpvrRecordEntity> entities) {
                List<Recording> newPrograms = NpvrMapper.toModelList(entities);
                List<Recording> currentPrograms = result.getValue();

                if (hasDifferentItems(currentPrograms, newPrograms)) {
                    result.setValue(newPrograms);
                }
            }
        });

        return result;
    }

    @Override
    public LiveData<Tolerance> getSettingsLiveData() {
        // Source
        final LiveData<List<SettingsEntity>> settingsLiveData = database.getRecordDao().getSettings();

        // Result
        final MediatorLiveData<Tolerance> result = new MediatorLiveData<>();

        // Change detection relies on Tolerance.equals, so a settings emission that rebuilds equal
        // field values is not republished.
        result.addSource(settingsLiveData, new Observer<List<SettingsEntity>>() {
            @Override
            public void onChanged(@Nullable List<SettingsEntity> settingsEntities) {
                Tolerance newSettings = NpvrMapper.toSettings(settingsEntities);
                Tolerance currentSettings = result.getValue();

                if (settingsChanged(currentSettings, newSettings)) {
                    result.setValue(newSettings);
                }
            }
        });

        return result;
    }

    @Override
    public void clearRecords() {
        // setTransactionSuccessful is the last call in the try block, so an exception from the DAO
        // skips it and endTransaction in the finally block rolls the delete back.
        database.beginTransaction();
        try {
            database.getRecordDao().deleteAllRecords();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int countRecords() {
        return database.getRecordDao().getSettingValue(KEY_START_MARGIN);
    }

    @Override
    public int countSettings() {
        return database.getRecordDao().getSettingValue(KEY_END_MARGIN);
    }

    @Override
    public void clearSettings() {
        database.beginTransaction();
        try {
            database.getRecordDao().deleteAllRecords();
            database.getRecordDao().deleteAllSettings();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void setMarginAfter(Integer marginAfter) {
        // A null value leaves the stored setting untouched and opens no transaction. The old row
        // is deleted before the new one is inserted within one transaction, so a failed insert
        // also undoes the delete. toSettings reads this key back as upperDelta.
        if (marginAfter != null) {
            database.beginTransaction();
            try {
                database.getRecordDao().deleteSetting(KEY_END_MARGIN);

                SettingsEntity settingsEntity = new SettingsEntity();
                settingsEntity.setKey(KEY_END_MARGIN);
                settingsEntity.setValue(marginAfter);

                database.getRecordDao().insertSetting(settingsEntity);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public void setMaxRecordings(Integer maxRecordings) {
        // The value is stored under KEY_REMAINING_TIME, which toSettings maps to maxValue.
        if (maxRecordings != null) {
            database.beginTransaction();
            try {
                database.getRecordDao().deleteSetting(KEY_REMAINING_TIME);

                SettingsEntity settingsEntity = new SettingsEntity();
                settingsEntity.setKey(KEY_REMAINING_TIME);
                settingsEntity.setValue(maxRecordings);

                database.getRecordDao().insertSetting(settingsEntity);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public void deleteRecordByServiceId(String serviceId) {
        database.beginTransaction();
        try {
            database.getRecordDao().deleteRecord(serviceId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteRecordByDiffusionId(String diffusionId) {
        database.beginTransaction();
        try {
            database.getRecordDao().deleteRecord(diffusionId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteRecordByEpgId(String epgId) {
        database.beginTransaction();
        try {
            database.getRecordDao().deleteRecord(epgId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void setRecordingStatus(String diffusionId, long status) {
        database.beginTransaction();
        try {
            database.getRecordDao().deleteRecordByServiceAndBegin(diffusionId, status);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void setMarginBefore(Integer marginBefore) {
        // The value is stored under KEY_MAXIMUM_TIME, which toSettings maps to minValue.
        if (marginBefore != null) {
            database.beginTransaction();
            try {
                database.getRecordDao().deleteSetting(KEY_MAXIMUM_TIME);

                SettingsEntity settingsEntity = new SettingsEntity();
                settingsEntity.setKey(KEY_MAXIMUM_TIME);
                settingsEntity.setValue(marginBefore);

                database.getRecordDao().insertSetting(settingsEntity);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public void insertRecords(List<Recording> programs) {
        // Replaces the whole table. Because the delete and the insert share one transaction, a
        // failed insertion keeps the old rows. An empty list therefore clears every record, while
        // null leaves the table as it is.
        if (programs != null) {
            database.beginTransaction();
            try {
                database.getRecordDao().deleteAllRecords();
                database.getRecordDao().insertRecords(NpvrMapper.toEntityList(programs));
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public void insertRecord(Recording program) {
        if (program != null) {
            database.beginTransaction();
            try {
                // The other records stay; a stored record of the same channel and start is
                // replaced.
                database.getRecordDao().insertRecord(NpvrMapper.toEntity(program));
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Null against null counts as unchanged. A non-null current value against a null new one
     * counts as changed, because equals(null) returns false.
     */
    private boolean settingsChanged(Tolerance settings1, Tolerance settings2) {
        if (settings1 == null) {
            return settings2 != null;
        }

        return !settings1.equals(settings2);
    }

    @Override
    public void deleteRecord(Integer marginBefore) {
        if (marginBefore != null) {
            database.beginTransaction();
            try {
                database.getRecordDao().deleteSetting(KEY_START_MARGIN);

                SettingsEntity settingsEntity = new SettingsEntity();
                settingsEntity.setKey(KEY_START_MARGIN);
                settingsEntity.setValue(marginBefore);

                database.getRecordDao().insertSetting(settingsEntity);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public boolean hasRecord(String serviceId, String diffusionId) {
        // Only the digits after the first case-insensitive "EpgRefDiffusion::" marker are used.
        // For example, "epgrefdiffusion::1234" searches for serviceId with reference "1234".
        // Without the marker the method returns false and never queries the database.
        Matcher matcher = EPG_REF_PATTERN.matcher(diffusionId);
        if (matcher.find()) {
            String epgReference = matcher.group(1);
            return database.getRecordDao().findRecord(serviceId, epgReference) != null;
        }

        return false;
    }
}
