/*
 * Models a video-on-demand item whose content type is stored per instance, so the same class can
 * report VOD, VOD_SERIE, VOD_SEASON or any other ContentType the builder sets. It adds episode and
 * season numbers, an original title, quality, cast, genre and two nullable dates to Content.
 * VodBuilder writes each field straight into one Vod and also reaches many inherited Content
 * fields, such as provider data, rating and extras; build() returns that same object. Ordering
 * compares titles against any Content.
 */
package com.dalrera.android.tv.v2.model.content;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.Builder;
import com.dalrera.android.tv.v2.model.Image;

import java.util.ArrayList;
import java.util.List;

public class Vod extends Content implements Comparable<Content> {

    /**
     * Public no-argument constructor; fields take the defaults declared below, with content type
     * VOD.
     */
    public Vod(){
        super();
    }


    /**
     * Defaults to VOD, and setContentType changes it. Because Content.equals requires matching
     * types, a VOD and a VOD_SERIE with the same id and title are not equal.
     */
    protected ContentType contentType = ContentType.VOD;
    /**
     * Both numbers stay 0 unless the builder sets them.
     */
    protected long episodeNumber = 0;
    protected long seasonNumber = 0;
    protected String originalTitle;
    protected VIDEO_QUALITY quality;
    protected boolean subtitled;
    protected List<Person> cast;
    protected String genre;
    /**
     * Boxed values that can be null, so an unset date stays distinct from 0.
     */
    protected Long diffusionDate;
    protected Long endDate;

    public static final String EXTRA_SEASON_NUMBER = "extra_season_number";
    public static final String EXTRA_EPISODE_NUMBER = "extra_episode_number";
    public static final String EXTRA_SERIES_ID = "extra_series_id";
    public static final String EXTRA_SERIES_NAME = "extra_series_name";
    public static final String EXTRA_SERIES_IMAGE = "extra_series_image";
    public static final String EXTRA_SEASON_ID = "extra_season_id";
    public static final String EXTRA_SEASON_NAME = "extra_season_name";
    public static final String EXTRA_SEASON_IMAGE = "extra_season_image";


    public long getEpisodeNumber(){
        return episodeNumber;
    }

    public long getSeasonNumber(){
        return seasonNumber;
    }

    public String getOriginalTitle(){
        return originalTitle;
    }

    public VIDEO_QUALITY getQuality(){
        return quality;
    }

    public boolean isSubtitled(){
        return subtitled;
    }

    public String getGenre(){
        return genre;
    }

    public Long getDiffusionDate(){
        return diffusionDate;
    }

    public Long getEndDate(){
        return endDate;
    }


/**
 * BUILDER
 */

public static class VodBuilder implements Builder<Vod> {

    /**
     * The single Vod that every setter writes to; build() returns it without copying.
     */
    private final Vod vod;

    protected VodBuilder() {
        this.vod = new Vod();
    }

    /**
     * Wraps an existing Vod so that setters edit it in place; toBuilder uses this constructor.
     */
    public VodBuilder(Vod vod) {
        this.vod = vod;
    }

    public VodBuilder setTitle(String title) {
        this.vod.title = title;
        return this;
    }

    public VodBuilder setDescription(String description) {
        this.vod.description = description;
        return this;
    }

    public VodBuilder setContentType(ContentType contentType) {
        this.vod.contentType = contentType;
        return this;
    }

    public VodBuilder setProviderName(String providerName){
        this.vod.providerName = providerName;
        return this;
    }

    public VodBuilder setKidsContent(boolean isKidsContent){
        this.vod.isKidsContent = isKidsContent;
        return this;
    }

    public VodBuilder setStoreId(String storeId){
        this.vod.storeId = storeId;
        return this;
    }

    public VodBuilder setSubtitle(String subtitle){
        this.vod.subtitle = subtitle;
        return this;
    }

    public VodBuilder setProviderImages(List<Image> images){
        this.vod.providerImages = images;
        return this;
    }

    /**
     * Overrides the inherited default of true.
     */
    public VodBuilder setProviderRights(boolean hasRights){
        this.vod.providerRights = hasRights;
        return this;
    }

    public VodBuilder setYear(int year) {
        this.vod.year = year;
        return this;
    }

    public VodBuilder setGroupId(String groupId) {
        this.vod.groupId = groupId;
        return this;
    }

    /**
     * Takes an int that is widened into the long field, so the largest duration this setter can
     * set is 2,147,483,647 ms, about 596 hours.
     */
    public VodBuilder setDurationMs(int durationMs) {
        this.vod.durationMs = durationMs;
        return this;
    }

    public VodBuilder setEpisodeNumber(long episodeNumber) {
        this.vod.episodeNumber = episodeNumber;
        return this;
    }

    public VodBuilder setSeasonNumber(long seasonNumber) {
        this.vod.seasonNumber = seasonNumber;
        return this;
    }

    public VodBuilder setOriginalTitle(String originalTitle) {
        this.vod.originalTitle = originalTitle;
        return this;
    }

    public VodBuilder setQuality(VIDEO_QUALITY quality) {
        this.vod.quality = quality;
        return this;
    }

    @Override
    public boolean isInitialized() {
        // True only for a non-null title that is not blank after trimming.
        return (
                this.vod.title != null
                        && !this.vod.title.trim().equalsIgnoreCase("")
        );
    }

    public VodBuilder setCsaRating(CsaRating rating){
        this.vod.csaRating = rating;
        return this;
    }

    public VodBuilder setId(String id) {
        this.vod.id = id;
        return this;
    }

    public VodBuilder setImages(List<Image> imageList) {
        this.vod.images = imageList;
        return this;
    }

    /**
     * Stores the given list reference, so later changes to that list show through getCast().
     */
    public VodBuilder setCast(ArrayList<Person> cast) {
        this.vod.cast = cast;
        return this;
    }

    public VodBuilder setCustomerRating(UserRating customerRating){
        this.vod.customerRating = customerRating;
        return this;
    }

    public VodBuilder putExtra(String key, String value) {

        // A null or empty value removes the key instead of storing it, so putExtra("code", "")
        // clears an earlier code and getCode() then returns null.
        if(TextUtils.isEmpty(value)) {
            this.vod.extras.remove(key);
        } else {
            this.vod.extras.put(key, value);
        }
        return this;
    }

    public VodBuilder setContentItemObject(Object contentItemObject) {
        this.vod.contentItemObject = contentItemObject;
        return this;
    }

    public VodBuilder setSubtitled(boolean subtitled){
        this.vod.subtitled = subtitled;
        return this;
    }

    public VodBuilder setGenre(String genre){
        this.vod.genre = genre;
        return this;
    }

    public VodBuilder setDiffusionDate(Long diffusionDate){
        this.vod.diffusionDate = diffusionDate;
        return this;
    }

    public VodBuilder setEndDate(Long endDate){
        this.vod.endDate = endDate;
        return this;
    }

    public VodBuilder setDownloadable(boolean downloadable){
        this.vod.downloadable = downloadable;
        return this;
    }

    @Override
    public Vod build() {
        return this.vod;
    }
}

    @Override
    public int compareTo(@NonNull Content o) {
        // Accepts any Content, so a Vod can be sorted among other content by title; the comparison
        // is case-sensitive and needs non-null titles.
        return this.getTitle().compareTo(o.getTitle());
    }

    public static VodBuilder builder(){
        return new VodBuilder();
    }

    @Override
    public ContentType getContentType() {
        // Returns the per-instance field rather than a constant, so the type set through
        // setContentType is what callers see.
        return contentType;
    }

    public List<Person> getCast(){ return cast;}

    /**
     * Edits the given Vod itself, not a copy.
     */
    public static VodBuilder toBuilder(Vod vod) {
     return new VodBuilder(vod);
    }

    /**
     * ToString
     */

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
