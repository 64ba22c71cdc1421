/*
 * Room DAO for splash screen data. It covers settings rows, where the newest splash_version wins,
 * and picture blobs addressed by index, version, language and orientation. Old pictures are pruned
 * by version, and splash_run is a counter kept on the stored settings.
 */
package com.dalrera.android.services.core.sfr.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;

@Dao
public interface SplashDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @WorkerThread
    void insertSettings(WsSplashSettingsData settings);

    /**
     * Several settings rows may exist; only the one with the highest splash_version is returned,
     * or null on an empty table.
     */
    @Query("SELECT * FROM dalrera_core_sfr_splash_settings ORDER BY splash_version DESC LIMIT 1")
    @WorkerThread
    @Nullable
    WsSplashSettingsData getSettings();

    @Query("DELETE FROM dalrera_core_sfr_splash_settings")
    @WorkerThread
    void deleteSettings();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @WorkerThread
    void insertPicture(WsSplashPicture picture);

    /**
     * There is no WHERE clause, so every settings row is incremented, e.g. 2 becomes 3.
     */
    @Query("UPDATE dalrera_core_sfr_splash_settings SET splash_run=splash_run+1")
    @WorkerThread
    void incrementSplashRun();

    /**
     * The comparison is strictly less: deletePicturesBefore(5) removes versions 1 to 4 and keeps 5
     * and above.
     */
    @Query("DELETE FROM dalrera_core_sfr_splash_pictures WHERE version < :splashVersion")
    @WorkerThread
    void deletePicturesBefore(int splashVersion);

    /**
     * Language and orientation are matched with =, so a null argument matches no row and the
     * result is null.
     */
    @Query("SELECT image FROM dalrera_core_sfr_splash_pictures WHERE image_index=:index AND version=:version AND language=:language AND orientation=:orientation LIMIT 1")
    @WorkerThread
    @Nullable
    byte[] getPicture(final int index, final int version, final String language, final String orientation);

    /**
     * Only rows holding an image are counted, so 0 means the image is not stored yet even if a row
     * exists. LIMIT 1 limits the single aggregate row, not the count.
     */
    @Query("SELECT count(image_index) FROM dalrera_core_sfr_splash_pictures WHERE image_index=:index AND version=:version AND language=:language AND orientation=:orientation AND image NOT NULL LIMIT 1")
    @WorkerThread
    int countPictures(final int index, final int version, final String language, final String orientation);
}
