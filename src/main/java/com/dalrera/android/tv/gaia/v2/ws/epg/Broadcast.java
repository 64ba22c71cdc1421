/*
 * Gson model for the detailed broadcast returned by the v1 EPG broadcast endpoint. It extends the
 * shared program detail with live, new and startover flags, episode and season numbers, channel,
 * sports event, festival and editorial fields, and a cast list. Three base accessors are
 * overridden: the EPG channel id comes from this class's own channelId field, while the start date
 * and type return the inherited fields unchanged. Getters hand back the deserialized values
 * directly, so absent text and number fields come back null and absent flags come back false.
 */
package com.dalrera.android.tv.gaia.v2.ws.epg;

import api.model.ProgramDetail;
import com.google.gson.annotations.SerializedName;

import com.dalrera.android.tv.gaia.v2.ws.vod.Cast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class Broadcast extends ProgramDetail {

    private static final Logger LOG = LoggerFactory.getLogger(Broadcast.class);

    /**
     * Primitive booleans default to false when the JSON omits the key.
     */
    @SerializedName("isLive")
    private boolean isLive;

    @SerializedName("isNew")
    private boolean isNew;

    @SerializedName("isStartover")
    private boolean isStartover;

    /**
     * Boxed Integers stay null when absent, which lets callers tell a missing number from zero.
     */
    @SerializedName("episodeNumber")
    private Integer episodeNumber;

    @SerializedName("episodeCount")
    private Integer episodeCount;

    @SerializedName("seasonNumber")
    private Integer seasonNumber;

    @SerializedName("seasonCount")
    private Integer seasonCount;

    @SerializedName("channelId")
    private String channelId;

    @SerializedName("channelName")
    private String channelName;

    /**
     * Kept as a raw string here, unlike the Long eventDate of ContinueWatchingItem.
     */
    @SerializedName("eventDate")
    private String eventDate;

    @SerializedName("eventName")
    private String eventName;

    @SerializedName("eventPlace")
    private String eventPlace;

    @SerializedName("genre")
    private String genre;

    @SerializedName("championShipName")
    private String championShipName;

    @SerializedName("championShipRound")
    private String championShipRound;

    @SerializedName("pressRating")
    private String pressRating;

    @SerializedName("originalTitle")
    private String originalTitle;

    @SerializedName("audioVersion")
    private String audioVersion;

    @SerializedName("festivalName")
    private String festivalName;

    @SerializedName("festivalPlace")
    private String festivalPlace;

    @SerializedName("year")
    private Integer year;

    @SerializedName("synopsis")
    private String synopsis;

    @SerializedName("optaId")
    private String optaId;

    @SerializedName("optaSdApiId")
    private String optaSdApiId;

    /**
     * The explicit null is the same as the default: the list stays null, not empty, when the key
     * is missing.
     */
    @SerializedName("replays")
    private List<String> replays = null;

    @SerializedName("nationalities")
    private List<String> nationalities;

    @SerializedName("criticalDescription")
    private String criticalDescription;

    /**
     * Each element deserializes into the vod package's Cast type.
     */
    @SerializedName("casting")
    private List<Cast> casting = null;

    public String getCriticalDescription() {
        return criticalDescription;
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventPlace() {
        return eventPlace;
    }

    public String getGenre() {
        return genre;
    }

    public String getOptaId() {
        return optaId;
    }

    public String getOptaSdApiId() {
        return optaSdApiId;
    }

    public List<String> getReplays() {
        return replays;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public Integer getYear() {
        return year;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * Overrides the base accessor to answer from this class's channelId field, which is filled
     * from the channelId JSON key.
     */
    @Override
    public String getEpgChannelId() {
        return channelId;
    }

    /**
     * Returns the inherited startDate field without change.
     */
    @Override
    public Long getStartDate() {
        return startDate;
    }

    @Override
    public String getType() {
        return type;
    }

    public List<Cast> getCasting() {
        return casting;
    }

    @Override
    public String toString() {
        return "";
    }

    public String getChampionShipName() {
        return championShipName;
    }

    public String getChampionShipRound() {
        return championShipRound;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getAudioVersion() {
        return audioVersion;
    }
}
