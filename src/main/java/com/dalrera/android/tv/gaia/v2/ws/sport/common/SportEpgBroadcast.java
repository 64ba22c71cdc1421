/*
 * One broadcast in the live sport listing, as Gson reads it from the live call: ids, texts,
 * championship, festival and event names, start, end and nextDiffusionDate times, a duration,
 * restart and live flags, a morality level, images, and the optaId and optaSdApiId values. Every
 * field has a getter and a setter, so the same class can also be filled by hand. toString prints
 * each field under its JSON key, which helps when comparing a log line with the raw reply.
 */
package com.dalrera.android.tv.gaia.v2.ws.sport.common;

import api.model.Image;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportEpgBroadcast {

    /**
     * The JSON key "id" is stored as broadcastId, and the getter and setter use the field name.
     */
    @Expose
    @SerializedName("id")
    private String broadcastId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("genre")
    private String genre;
    @Expose
    @SerializedName("channelId")
    private String channelId;
    /**
     * The JSON keys spell ChampionShip with a capital S, while the Java names use championship; a
     * rename must keep the SerializedName strings exactly as they are.
     */
    @Expose
    @SerializedName("championShipName")
    private String championshipName;
    @Expose
    @SerializedName("championShipRound")
    private String championshipRound;
    @Expose
    @SerializedName("festivalName")
    private String festivalName;
    @Expose
    @SerializedName("eventName")
    private String eventName;
    /**
     * startDate, endDate and nextDiffusionDate are boxed Longs and stay null when their keys are
     * missing; the class never compares them or derives one from another.
     */
    @Expose
    @SerializedName("startDate")
    private Long startDate;
    @Expose
    @SerializedName("endDate")
    private Long endDate;
    /**
     * duration is read as sent; nothing here checks it against endDate minus startDate.
     */
    @Expose
    @SerializedName("duration")
    private Integer duration;
    /**
     * The JSON keys carry an is prefix that the fields drop. As primitives, the flags read false
     * when the key is absent, so a missing flag and a false flag look the same.
     */
    @Expose
    @SerializedName("isRestartable")
    private boolean restartable;
    @Expose
    @SerializedName("isLive")
    private boolean live;
    /**
     * Boxed, so null tells a missing level apart from 0.
     */
    @Expose
    @SerializedName("moralityLevel")
    private Integer moralityLevel;
    @Expose
    @SerializedName("nextDiffusionDate")
    private Long nextDiffusionDate;
    /**
     * channelLogos and images are separate lists of Image; either is null when its key is missing.
     */
    @Expose
    @SerializedName("channelLogos")
    private List<Image> channelLogos;
    @Expose
    @SerializedName("images")
    private List<Image> images;
    /**
     * Both ids are plain strings passed through from JSON unchanged.
     */
    @Expose
    @SerializedName("optaId")
    private String optaId;
    @Expose
    @SerializedName("optaSdApiId")
    private String optaSdApiId;

    public String getChampionshipName() {
        return championshipName;
    }

    public String getChampionshipRound() {
        return championshipRound;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setFestivalName(String festivalName) {
        this.festivalName = festivalName;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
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

    public Long getNextDiffusionDate() {
        return nextDiffusionDate;
    }

    public String getOptaId() {
        return optaId;
    }

    public String getOptaSdApiId() {
        return optaSdApiId;
    }

    public Long getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The accessor is named isLive, which matches the JSON key isLive rather than the field name.
     */
    public boolean isLive() {
        return live;
    }

    public boolean isRestartable() {
        return restartable;
    }

    /**
     * Prints the JSON key names rather than the field names, so broadcastId appears as id. Null
     * fields print as null, and the image lists use their own toString.
     */
    @Override
    public String toString() {
        return "GaiaV2EpgBroadcast{" +
                "id='" + broadcastId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", genre='" + genre + '\'' +
                ", channelId='" + channelId + '\'' +
                ", championShipName='" + championshipName + '\'' +
                ", championShipRound='" + championshipRound + '\'' +
                ", festivalName='" + festivalName + '\'' +
                ", eventName='" + eventName + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", duration=" + duration +
                ", isRestartable=" + restartable +
                ", isLive=" + live +
                ", moralityLevel=" + moralityLevel +
                ", nextDiffusionDate=" + nextDiffusionDate +
                ", channelLogos=" + channelLogos +
                ", images=" + images +
                ", optaId='" + optaId + '\'' +
                ", optaSdApiId='" + optaSdApiId + '\'' +
                '}';
    }

    public void setChampionshipName(String championshipName) {
        this.championshipName = championshipName;
    }

    public void setChampionshipRound(String championshipRound) {
        this.championshipRound = championshipRound;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public List<Image> getChannelLogos() {
        return channelLogos;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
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

    public void setOptaId(String optaId) {
        this.optaId = optaId;
    }

    public void setOptaSdApiId(String optaSdApiId) {
        this.optaSdApiId = optaSdApiId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public void setRestartable(boolean restartable) {
        this.restartable = restartable;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setMoralityLevel(Integer moralityLevel) {
        this.moralityLevel = moralityLevel;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setNextDiffusionDate(Long nextDiffusionDate) {
        this.nextDiffusionDate = nextDiffusionDate;
    }

    public void setChannelLogos(List<Image> channelLogos) {
        this.channelLogos = channelLogos;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
