/*
 * Room data-access interface for per-profile playback state: resume entries in continue_watching,
 * plus the last chosen audio and caption track. Every lookup is scoped to a profile. Track lookups
 * take one id that may match the content, season or series column, and the newest row by
 * lastUpdate wins. Inserts replace rows whose primary key already exists. The delete-all queries
 * clear a whole table across all profiles.
 */
package com.dalrera.android.tv.v2.persistence.cw.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.dalrera.android.tv.v2.persistence.cw.entity.AudioTrack;
import com.dalrera.android.tv.v2.persistence.cw.entity.CaptionTrack;
import com.dalrera.android.tv.v2.persistence.cw.entity.ContinueWatching;

import java.util.List;

@Dao
public interface ContinueWatchingDao {

    /**
     * Several rows can match this id, such as one saved for an episode and one for its season.
     * With a single-object return, Room reads only the first row, so the row with the latest
     * lastUpdate comes back, or null when nothing matches.
     */
    @Query("select * from audio_track where profile = :profile and (contentId = :id or seasonId = :id or serieId = :id) order by lastUpdate DESC")
    AudioTrack getAudioTrack(String profile, String id);

    @Query("select * from continue_watching where profile = :profile order by lastUpdate DESC")
    List<ContinueWatching> getContinueWatchingByProfile(String profile);

    @Query("select * from caption_track where profile = :profile and (contentId = :id or seasonId = :id or serieId = :id) order by lastUpdate DESC")
    CaptionTrack getCaptionTrack(String profile, String id);

    /**
     * contentId alone is the table's primary key, so this yields at most one row, and it returns
     * null when that row belongs to another profile.
     */
    @Query("select * from continue_watching where profile = :profile and contentId = :contentId")
    ContinueWatching getContinueWatchingByContentId(String profile, String contentId);

    /**
     * Descending order plus limit 1 returns the most recently updated entry in the season, or null
     * if the season has none.
     */
    @Query("select * from continue_watching where profile = :profile and seasonId = :seasonId order by lastUpdate DESC limit 1")
    ContinueWatching getLastContinueWatchingBySeason(String profile, String seasonId);

    @Query("select * from continue_watching where profile = :profile and serieId = :serieId order by lastUpdate DESC limit 1")
    ContinueWatching getLastContinueWatchingBySerie(String profile, String serieId);

    @Query("delete from continue_watching where profile = :profile and contentId = :contentId")
    void deleteContinueWatchingByContentId(String profile, String contentId);

    @Query("delete from continue_watching where profile = :profile and serieId = :serieId")
    void deleteContinueWatchingBySerieId(String profile, String serieId);

    @Query("delete from continue_watching where profile = :profile and seasonId = :seasonId")
    void deleteContinueWatchingBySeasonId(String profile, String seasonId);

    @Query("delete from audio_track")
    void deleteAllAudioTracks();

    @Query("delete from caption_track")
    void deleteAllCaptionTracks();

    @Query("delete from continue_watching")
    void deleteAllContinueWatching();

    /**
     * Because continue_watching is keyed by contentId alone, this insert overwrites any existing
     * row with the same contentId, whatever its profile.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertContinueWatching(ContinueWatching continueWatching);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertContinueWatchingList(List<ContinueWatching> continueWatchingList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAudioTrack(AudioTrack audioTrack);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCaptionTrack(CaptionTrack captionTrack);
}
