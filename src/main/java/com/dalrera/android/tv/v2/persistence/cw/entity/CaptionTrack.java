/*
 * Room entity for the caption track last chosen for a profile, with the same key and columns as
 * the audio track table and read through the ProgramSummary getters. ContinueWatchingDao replaces
 * rows on insert and returns the most recently updated row that matches a content, season or
 * series id.
 */
package com.dalrera.android.tv.v2.persistence.cw.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.program.ProgramSummary;

import java.util.Date;

/**
 * The composite key spans the profile and all three ids, so a caption choice saved for an episode
 * and one saved for its season are separate rows.
 */
@Entity(tableName = "caption_track", primaryKeys = {"profile", "contentId", "seasonId", "serieId" })
public class CaptionTrack implements ProgramSummary {

    @NonNull
    private String profile;
    @NonNull
    private String contentId;
    @NonNull
    private String seasonId;
    @NonNull
    private String serieId;
    // Mapped to the trackName column.
    @ColumnInfo(name = "trackName")
    private String name;

    private Date lastUpdate;

    public CaptionTrack() {
    }

    // Room ignores this constructor. The argument order is contentId then profile, and lastUpdate
    // must be set separately or it is stored as null.
    @Ignore
    public CaptionTrack(@NonNull String contentId, @NonNull String profile, @NonNull String seasonId, @NonNull String serieId, String name) {
        this.contentId = contentId;
        this.profile = profile;
        this.seasonId = seasonId;
        this.serieId = serieId;
        this.name = name;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public Date getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public String getSeasonId() {
        return seasonId;
    }

    @Override
    public String getProfile() {
        return profile;
    }

    @Override
    public String getSerieId() {
        return serieId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public void setSerieId(String serieId) {
        this.serieId = serieId;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
