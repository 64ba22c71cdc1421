/*
 * Room entity holding the audio track name last chosen for a profile, keyed by the content, season
 * and series ids together and read through the ProgramInfo getters. ContinueWatchingDao writes it
 * with replace-on-conflict and reads back the newest row matching any one of those ids.
 */
package com.dalrera.android.tv.v2.persistence.cw.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.program.ProgramInfo;

import java.util.Date;

/**
 * All four key columns must be non-null and together form the key, so an insert with the same four
 * values replaces the earlier row, while a different season id makes a separate row.
 */
@Entity(tableName = "audio_track", primaryKeys = {"profile", "contentId", "seasonId", "serieId" })
public class AudioTrack implements ProgramInfo {

    @NonNull
    private String profile;

    @NonNull
    private String contentId;

    @NonNull
    private String seasonId;

    @NonNull
    private String serieId;

    // Stored in the trackName column rather than a column called name.
    @ColumnInfo(name = "trackName")
    private String name;

    private Date lastUpdate;

    // No-argument constructor that Room uses when reading rows; the fields are then filled through
    // the setters.
    public AudioTrack() {
    }

    // Hidden from Room by @Ignore. Note that contentId comes before profile, and lastUpdate stays
    // null until setLastUpdate is called.
    @Ignore
    public AudioTrack(@NonNull String contentId, @NonNull String profile, @NonNull String seasonId, @NonNull String serieId, String name) {
        this.profile = profile;
        this.contentId = contentId;
        this.seasonId = seasonId;
        this.serieId = serieId;
        this.name = name;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public String getSerieId() {
        return serieId;
    }

    @Override
    public Date getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    @Override
    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setSerieId(String serieId) {
        this.serieId = serieId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
