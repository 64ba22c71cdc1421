/*
 * Room entity for one resume point: what a profile was watching, how far in, and the serialized
 * content object needed to show it again. It is filled either from a ProgramDetails or field by
 * field, and stored through ContinueWatchingDao. toItem then turns it into the provider's
 * ContinueWatchingItem.
 */
package com.dalrera.android.tv.v2.persistence.cw.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.program.ProgramDetails;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;

import java.io.Serializable;
import java.util.Date;

@Entity(tableName = "continue_watching")
public class ContinueWatching implements ProgramDetails {

    /**
     * Not part of the key. Queries filter on profile, but one contentId can hold only one row in
     * the whole table.
     */
    private String profile;

    @PrimaryKey
    @NonNull
    private String contentId;

    private String contentType;

    private String name;

    private String description;

    /**
     * Any Serializable can be stored here, but toItem casts it to Identifiable, so only
     * Identifiable content can be read back into an item.
     */
    @ColumnInfo(name = "contentObject")
    private Serializable content;

    private String seasonId;

    private String serieId;

    /**
     * Held in milliseconds, going by the column name. An int tops out at 2,147,483,647 ms, which
     * is about 24.8 days.
     */
    @ColumnInfo(name = "positionMs")
    private int position;

    @ColumnInfo(name = "durationMs")
    private int duration;

    private long startTime;

    private long endTime;

    private Date lastUpdate;

    public ContinueWatching() {
    }

    /**
     * Copies every descriptive field from the program except profile and content, which stay null
     * until setProfile and setContent are called.
     */
    public ContinueWatching(com.dalrera.android.tv.v2.model.program.ProgramDetails program) {
        this.contentId = program.getContentId();
        this.contentType = program.getContentType();
        this.name = program.getName();
        this.description = program.getDescription();
        this.seasonId = program.getSeasonId();
        this.duration = program.getDuration();
        this.serieId = program.getSerieId();
        this.position = program.getPosition();
        this.startTime = program.getStartTime();
        this.endTime = program.getEndTime();
        this.lastUpdate = program.getLastUpdate();
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public Date getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public String getSerieId() {
        return serieId;
    }

    @Override
    public String getSeasonId() {
        return seasonId;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getProfile() {
        return profile;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public Serializable getContent() {
        return content;
    }

    public void setContent(Serializable content) {
        this.content = content;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public void setSerieId(String serieId) {
        this.serieId = serieId;
    }

    /**
     * Builds the provider item from the stored fields; name, description, contentType and profile
     * are not carried over.
     */
    public IContinueWatchingProvider.ContinueWatchingItem toItem() {
        IContinueWatchingProvider.ContinueWatchingItem item = new IContinueWatchingProvider.ContinueWatchingItem();
        // Content that is not Identifiable throws ClassCastException here, while a null content
        // passes through as null.
        item.content = (Identifiable) content;
        item.serieId = serieId;
        item.durationMs = duration;
        item.positionMs = position;
        item.seasonId = seasonId;
        item.startTime = startTime;
        item.endTime = endTime;
        // With no lastUpdate the assignment is skipped, so lastUpdateMs keeps whatever value a new
        // item starts with.
        if(lastUpdate != null) {
            item.lastUpdateMs = lastUpdate.getTime();
        }
        return item;
    }
}
