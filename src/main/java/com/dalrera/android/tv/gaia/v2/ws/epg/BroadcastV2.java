/*
 * Gson model for the v2 EPG broadcast detail. It stands alone rather than extending the program
 * detail base, and carries its own id, channel, timing, restart and multiplex flags, morality
 * level, sports identifiers and image list, each read through a plain getter. Timestamps are Long
 * values whose unit the code does not fix. Boxed fields stay null when absent, while the primitive
 * isRestartable and isLive default to false.
 */
package com.dalrera.android.tv.gaia.v2.ws.epg;

import api.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Broadcast V2 web service response
 */
public class BroadcastV2 {

    /**
     * The JSON key id is renamed to broadcastId, matching getBroadcastId.
     */
    @SerializedName("id")
    private String broadcastId;

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("title")
    private String title;

    @SerializedName("genre")
    private String genre;

    @SerializedName("type")
    private String type;

    @SerializedName("championShipName")
    private String championShipName;

    @SerializedName("championShipRound")
    private String championShipRound;

    @SerializedName("audioVersion")
    private String audioVersion;

    @SerializedName("festivalName")
    private String festivalName;

    /**
     * startDate, endDate and nextDiffusionDate are boxed, so each is null when the response omits
     * it.
     */
    @SerializedName("startDate")
    private Long startDate;

    @SerializedName("endDate")
    private Long endDate;

    @SerializedName("nextDiffusionDate")
    private Long nextDiffusionDate;

    @SerializedName("duration")
    private Integer duration;

    /**
     * isRestartable is primitive but isMultiplexable is boxed, so only the latter can report an
     * unknown value as null.
     */
    @SerializedName("isRestartable")
    private boolean isRestartable;

    @SerializedName("isMultiplexable")
    private Boolean isMultiplexable;

    @SerializedName("description")
    private String description;

    @SerializedName("moralityLevel")
    private Integer moralityLevel;

    @SerializedName("isLive")
    private boolean isLive;

    @SerializedName("eventName")
    private String eventName;

    @SerializedName("optaId")
    private String optaId;

    @SerializedName("sdApiId")
    private String sdApiId;

    @SerializedName("seasonId")
    private String seasonId;

    @SerializedName("competitionId")
    private String competitionId;

    /**
     * This field is protected, unlike the others, so subclasses can reach the image list directly.
     */
    @SerializedName("images")
    protected List<Image> images;

    public String getChampionShipName() {
        return championShipName;
    }

    public String getChampionShipRound() {
        return championShipRound;
    }

    public String getAudioVersion() {
        return audioVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCompetitionId() {
        return competitionId;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDuration() {
        return duration;
    }

    public Long getEndDate() {
        return endDate;
    }

    public String getEventName() {
        return eventName;
    }

    public String getFestivalName() {
        return festivalName;
    }

    public String getGenre() {
        return genre;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public List<Image> getImages() {
        return images;
    }

    public Integer getMoralityLevel() {
        return moralityLevel;
    }

    /**
     * Returns the boxed flag; unboxing a null result into a boolean throws NullPointerException.
     */
    public Boolean getIsMultiplexable() {
        return isMultiplexable;
    }

    public Long getNextDiffusionDate() {
        return nextDiffusionDate;
    }

    public String getOptaId() {
        return optaId;
    }

    public String getSdApiId() {
        return sdApiId;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public Long getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Defers to Object.toString, which gives the class name and identity hash rather than the
     * field contents.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public String getType() {
        return type;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isRestartable() {
        return isRestartable;
    }
}
