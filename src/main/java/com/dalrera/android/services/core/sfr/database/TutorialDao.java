/*
 * Room DAO for the tutorial table. It does a bulk upsert of tutorial data and reads rows filtered
 * by language and application version in display order. It also reads and writes, per tutorial id,
 * the stored image and its downloaded flag.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.core.sfr.api.data.Tutorial;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData;

import java.util.List;

@Dao
public interface TutorialDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @WorkerThread
    void insertAll(List<WsTutorialData> tutorials);

    /**
     * Selects only the three columns mapped into Tutorial. The LiveData re-runs the query and
     * emits again when the table changes, and it is observed on the UI thread.
     */
    @Query("SELECT tutorial_id, type, downloaded FROM dalrera_core_sfr_tutorial WHERE language=:language AND application_version=:version ORDER BY display_order ASC")
    @NonNull
    @UiThread
    LiveData<List<Tutorial>> getTutorialsLiveData(String language, String version);

    @Query("SELECT * FROM dalrera_core_sfr_tutorial WHERE language=:language AND application_version=:version ORDER BY display_order ASC")
    @WorkerThread
    @Nullable
    List<WsTutorialData> getTutorials(String language, String version);

    /**
     * Only rows that hold an image are counted, so 0 means the image for this id is not stored
     * yet.
     */
    @Query("SELECT count(tutorial_id) FROM dalrera_core_sfr_tutorial WHERE tutorial_id=:id AND image NOT NULL")
    @WorkerThread
    int countTutorials(long id);

    @Query("SELECT image FROM dalrera_core_sfr_tutorial WHERE tutorial_id=:id")
    @WorkerThread
    @Nullable
    byte[] getImage(long id);

    @Query("DELETE FROM dalrera_core_sfr_tutorial")
    @WorkerThread
    void deleteAll();

    /**
     * There is no WHERE clause, so every tutorial row gets the new language, version and size.
     * This moves all rows under the keys that both getters filter on.
     */
    @Query("UPDATE dalrera_core_sfr_tutorial SET language=:language, application_version=:version, size=:size")
    @WorkerThread
    void updateLanguage(String language, String version, String size);

    /**
     * Stores the image bytes and the downloaded flag for one tutorial id; other rows are
     * untouched.
     */
    @Query("UPDATE dalrera_core_sfr_tutorial SET image=:bitmap, downloaded=:downloaded WHERE tutorial_id=:id")
    @WorkerThread
    void updateImage(long id, byte[] bitmap, boolean downloaded);
}
