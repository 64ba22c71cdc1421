/*
 * Holds one scheduled broadcast: its air window, artwork and stream URLs, channel data, series
 * numbers and sports event details, on top of the shared Content fields. ProgramBuilder fills a
 * single Program in place, and setStartTime and setEndTime each recompute durationMs, so once both
 * are set their call order does not matter. At read time isLive, getProgress and getNextAirDate
 * compare startTime and endTime with the current clock, so their answers change as time passes.
 * isValid and the builder's isInitialized are separate checks, and build returns the object
 * regardless of either.
 */
package com.dalrera.android.tv.v2.model.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.Builder;
import com.dalrera.android.tv.v2.model.Image;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Program content.
 */
public class Program extends Content implements Comparable<Program> {

    @Nullable
    private String bannerUrl;
    @Nullable
    private String coverUrl;
    @Nullable
    private String videoUrl;
    @Nullable
    private String thumbnailUrl;
    @Nullable
    private String trailerUrl;
    @Nullable
    private String previewUrl;
    @Nullable
    private String logoUrl;
    @Nullable
    private String backdropUrl;
    @Nullable
    private String streamUrl;
    /**
     * Defaults to an empty list; getNextAirDate walks it in stored order, so whoever supplies the
     * dates decides which future date counts as next.
     */
    @NonNull
    private List<Date> airDates = new ArrayList<>();

    private boolean isNew;

    /**
     * Epoch milliseconds, as the comparisons with System.currentTimeMillis assume; left at 0 when
     * never set, which updateDuration treats as no duration.
     */
    protected long endTime;
    protected long startTime;

    private String genre;
    private int seasonNumber;
    private int episodeNumber;

    protected String language;

    protected String secondaryTitle;
    protected String tertiaryTitle;

    protected boolean isReplayable;
    private boolean isRestartable;
    protected boolean isHd;
    private List<Person> credits;

    private String channelId;
    private String channelCode;
    /**
     * Set from the broadcast's own live flag (a live event), unlike isLive(), which is computed
     * from the time window.
     */
    private boolean liveBroadcast;
    private String eventName;
    private String eventPlace;
    private String eventDate;
    private String championshipName;
    private String championshipRound;
    private String optaId;
    private String optaSdApiId;
    private String criticalDescription;
    /**
     * PROGRAM unless a builder sets another type, e.g. a series or season shell to look up.
     */
    private ContentType type = ContentType.PROGRAM;
    private boolean primeTime;
    private String channelTitle;
    private List<Image> channelImages;
    private boolean channelHidden;
    private boolean multiplexable;
    private int channelNumber;

    /**
     * Starts from a fresh Program whose type is PROGRAM and whose air dates list is empty.
     */
    public static ProgramBuilder newBuilder() {
        return new ProgramBuilder();
    }

    @Nullable
    public String getCoverUrl() {
        return coverUrl;
    }

    @Nullable
    public String getVideoUrl() {
        return videoUrl;
    }

    public String getSecondaryTitle() {
        return secondaryTitle;
    }

    public String getTertiaryTitle() {
        return tertiaryTitle;
    }

    public String getGenre() {
        return genre;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    @Nullable
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Nullable
    public String getLogoUrl() {
        return logoUrl;
    }

    @Nullable
    public String getBackdropUrl() {
        return backdropUrl;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the first entry in list order that is later than both this airing's end and now, not
     * the earliest such date. Example: endTime 1000, now 5000, airDates [800, 3000, 9000, 6000]
     * returns 9000; with no qualifying entry or an empty list it returns null.
     */
    @Nullable
    public Date getNextAirDate() {
        if (!airDates.isEmpty()) {
            long now;
            for (Date date : airDates) {
                // Skip the current airing and any date already passed
                now = System.currentTimeMillis();
                long time = date.getTime();
                // Both tests are needed: an entry at or before endTime fails the first, and a
                // repeat that is after this airing but already past fails the second.
                if (time > endTime && time > now) {
                    return date;
                }
            }
        }

        return null;
    }

    @Nullable
    public String getPreviewUrl() {
        return previewUrl;
    }

    @Nullable
    public String getTrailerUrl() {
        return trailerUrl;
    }

    @Nullable
    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * Fraction of the air window already elapsed, clamped to 0..1. Example: startTime 1000,
     * endTime 3000, now 2500 gives 1500 / 2000 = 0.75; before the start it is 0, after the end 1.
     */
    public float getProgress() {

        long now = System.currentTimeMillis();
        long duration = endTime - startTime;
        // A zero or negative window, including start and end both unset, returns 0 instead of
        // dividing by zero or giving a negative fraction.
        if (duration <= 0) {
            return 0.0f;
        } else {
            // The elapsed time is cast to float before dividing so long division does not truncate
            // the fraction to 0.
            float progress = ((float) (now - startTime)) / duration;
            if (progress > 1.0f) {
                return 1.0f;
            } else if (progress < 0.0f) {
                return 0.0f;
            } else {
                return progress;
            }
        }
    }

    @NonNull
    public List<Date> getAirDates() {
        return airDates;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public long getStartTime() {
        return startTime;
    }

    @Nullable
    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Example of the half-open window: with startTime 1000 and endTime 2000, now 1000 is live but
     * now 2000 is not, so back-to-back programs never both count as live.
     */
    public boolean isLive() {
        Calendar now = Calendar.getInstance();
        // now must be in range [startTime,endTime[
        return now.getTimeInMillis() >= startTime && now.getTimeInMillis() < endTime;
    }

    public boolean isHd() {
        return isHd;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isReplayable() {
        return isReplayable;
    }

    public boolean isRestartable() {
        return isRestartable;
    }

    /**
     * Reports the builder-chosen type rather than a fixed constant, unlike Record and
     * UnknownContent.
     */
    @Override
    public ContentType getContentType() {
        return type;
    }

    /**
     * A program is valid when it has a title and a time window that ends after it starts.
     */
    public boolean isValid() {
        // startTime must be positive, so a window from 0 to 5000 is invalid even though its end is
        // later.
        return title != null && !title.trim().isEmpty() && startTime > 0 && endTime > startTime;
    }

    public List<Person> getCredits() {
        return credits;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public boolean isLiveBroadcast() {
        return liveBroadcast;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventPlace() {
        return eventPlace;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getChampionshipName() {
        return championshipName;
    }

    public String getChampionshipRound() {
        return championshipRound;
    }

    public String getOptaId() {
        return optaId;
    }

    public String getOptaSdApiId() {
        return optaSdApiId;
    }

    public String getCriticalDescription() {
        return criticalDescription;
    }

    static public ProgramBuilder toBuilder(Program program) {
        return new ProgramBuilder(program);
    }

    /**
     * Orders programs by title using String.compareTo, which is case-sensitive, so "Zebra" sorts
     * before "apple".
     */
    @Override
    public int compareTo(@NonNull Program o) {
        return getTitle().compareTo(o.getTitle());
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }

    /**
     * Each builder owns one Program from construction; every setter writes straight into it and
     * returns the builder for chaining.
     */
    public static class ProgramBuilder implements Builder<Program> {

        private final Program program;

        protected ProgramBuilder() {
            this.program = new Program();
        }

        /**
         * Wraps the given Program, so edits go to that instance; toBuilder uses this path.
         */
        public ProgramBuilder(Program program) {
            this.program = program;
        }

        /**
         * Stores the given list itself, so a later change to it changes what getNextAirDate sees.
         */
        public ProgramBuilder setAirDates(List<Date> airDates) {
            this.program.airDates = airDates;
            return this;
        }

        public ProgramBuilder setBackdropUrl(String backdropUrl) {
            this.program.backdropUrl = backdropUrl;
            return this;
        }

        public ProgramBuilder setCoverUrl(String coverUrl) {
            this.program.coverUrl = coverUrl;
            return this;
        }

        public ProgramBuilder setImages(List<Image> images) {
            this.program.images = images;
            return this;
        }

        public ProgramBuilder setProviderImages(List<Image> providerImages) {
            this.program.providerImages = providerImages;
            return this;
        }

        public ProgramBuilder setVideoUrl(String videoUrl) {
            this.program.videoUrl = videoUrl;
            return this;
        }

        public ProgramBuilder setCredits(ArrayList<Person> credits) {
            this.program.credits = credits;
            return this;
        }

        public ProgramBuilder setCsaRating(CsaRating csaRating) {
            this.program.csaRating = csaRating;
            return this;
        }

        public ProgramBuilder setGroupId(String groupId) {
            this.program.groupId = groupId;
            return this;
        }

        /**
         * A null argument leaves the current value, which is 0 on a fresh Program, so nullable
         * source data can be passed through without a check.
         */
        public ProgramBuilder setEpisodeNumber(Integer episodeNumber) {
            if (episodeNumber != null) {
                this.program.episodeNumber = episodeNumber;
            }
            return this;
        }

        public ProgramBuilder setSecondaryTitle(String secondaryTitle) {
            this.program.secondaryTitle = secondaryTitle;
            return this;
        }

        public ProgramBuilder setTertiaryTitle(String tertiaryTitle) {
            this.program.tertiaryTitle = tertiaryTitle;
            return this;
        }

        public ProgramBuilder setGenre(String genre) {
            this.program.genre = genre;
            return this;
        }

        public ProgramBuilder setDescription(String description) {
            this.program.description = description;
            return this;
        }

        public ProgramBuilder setId(String id) {
            this.program.id = id;
            return this;
        }

        public ProgramBuilder setStoreId(String storeId) {
            this.program.storeId = storeId;
            return this;
        }

        /**
         * Overrides the PROGRAM default returned by getContentType.
         */
        public ProgramBuilder setType(ContentType type) {
            this.program.type = type;
            return this;
        }

        public ProgramBuilder setProviderName(String providerName) {
            this.program.providerName = providerName;
            return this;
        }

        public ProgramBuilder setThumbnailUrl(String thumbnailUrl) {
            this.program.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public ProgramBuilder setLogoUrl(String logoUrl) {
            this.program.logoUrl = logoUrl;
            return this;
        }

        /**
         * Checks only the title; isValid also demands a valid time window, so a builder can report
         * initialized while its Program is still invalid.
         */
        @Override
        public boolean isInitialized() {
            return program.title != null && !program.title.trim().equalsIgnoreCase("");
        }

        public ProgramBuilder setLanguage(String language) {
            this.program.language = language;
            return this;
        }

        public ProgramBuilder setNew(boolean isNew) {
            this.program.isNew = isNew;
            return this;
        }


        public ProgramBuilder setReplayable(boolean isReplayable) {
            this.program.isReplayable = isReplayable;
            return this;
        }

        public ProgramBuilder setPreviewUrl(String previewUrl) {
            this.program.previewUrl = previewUrl;
            return this;
        }

        public ProgramBuilder setTrailerUrl(String trailerUrl) {
            this.program.trailerUrl = trailerUrl;
            return this;
        }

        public ProgramBuilder setProviderRights(boolean providerRights) {
            this.program.providerRights = providerRights;
            return this;
        }

        public ProgramBuilder setRestartable(boolean isRestartable) {
            this.program.isRestartable = isRestartable;
            return this;
        }

        public ProgramBuilder setSeasonNumber(Integer seasonNumber) {
            if (seasonNumber != null) {
                this.program.seasonNumber = seasonNumber;
            }
            return this;
        }

        /**
         * Recomputes durationMs at once; while the end is still 0 the duration stays 0 until
         * setEndTime runs.
         */
        public ProgramBuilder setStartTime(long startTime) {
            this.program.startTime = startTime;
            updateDuration();
            return this;
        }

        public ProgramBuilder setStreamUrl(String streamUrl) {
            this.program.streamUrl = streamUrl;
            return this;
        }

        /**
         * Pairs with setStartTime: whichever of the two is called last produces the final
         * duration.
         */
        public ProgramBuilder setEndTime(long endTime) {
            this.program.endTime = endTime;
            updateDuration();
            return this;
        }

        public ProgramBuilder channelId(String channelId) {
            this.program.channelId = channelId;
            return this;
        }

        public ProgramBuilder channelCode(String channelCode) {
            this.program.channelCode = channelCode;
            return this;
        }

        public ProgramBuilder live(boolean liveBroadcast) {
            this.program.liveBroadcast = liveBroadcast;
            return this;
        }

        public ProgramBuilder eventName(String eventName) {
            this.program.eventName = eventName;
            return this;
        }

        public ProgramBuilder eventPlace(String eventPlace) {
            this.program.eventPlace = eventPlace;
            return this;
        }

        public ProgramBuilder eventDate(String eventDate) {
            this.program.eventDate = eventDate;
            return this;
        }

        public ProgramBuilder championshipName(String championshipName) {
            this.program.championshipName = championshipName;
            return this;
        }

        public ProgramBuilder championshipRound(String championshipRound) {
            this.program.championshipRound = championshipRound;
            return this;
        }

        public ProgramBuilder optaId(String optaId) {
            this.program.optaId = optaId;
            return this;
        }

        public ProgramBuilder optaSdApiId(String optaSdApiId) {
            this.program.optaSdApiId = optaSdApiId;
            return this;
        }

        public ProgramBuilder criticalDescription(String criticalDescription) {
            this.program.criticalDescription = criticalDescription;
            return this;
        }

        /**
         * The EPG database's category of a broadcast is its genre.
         */
        public ProgramBuilder category(String category) {
            // Writes the same field as setGenre, so whichever of the two is called later wins.
            this.program.genre = category;
            return this;
        }

        public ProgramBuilder primeTime(boolean primeTime) {
            this.program.primeTime = primeTime;
            return this;
        }

        public ProgramBuilder channelTitle(String channelTitle) {
            this.program.channelTitle = channelTitle;
            return this;
        }

        public ProgramBuilder channelImages(List<Image> channelImages) {
            this.program.channelImages = channelImages;
            return this;
        }

        public ProgramBuilder channelHidden(boolean channelHidden) {
            this.program.channelHidden = channelHidden;
            return this;
        }

        public ProgramBuilder multiplexable(boolean multiplexable) {
            this.program.multiplexable = multiplexable;
            return this;
        }

        public ProgramBuilder channelNumber(int channelNumber) {
            this.program.channelNumber = channelNumber;
            return this;
        }

        public ProgramBuilder setHd(boolean hd) {
            this.program.isHd = hd;
            return this;
        }

        public ProgramBuilder setSubtitle(String subtitle) {
            this.program.subtitle = subtitle;
            return this;
        }

        public ProgramBuilder setTitle(String title) {
            this.program.title = title;
            return this;
        }

        /**
         * Adds one entry to the extras held by the base class rather than replacing them.
         */
        public ProgramBuilder putExtra(String key, String value) {
            this.program.extras.put(key, value);
            return this;
        }

        /**
         * Like the season and episode setters, a null year keeps the earlier value.
         */
        public ProgramBuilder setYear(Integer year) {
            if (year != null) {
                this.program.year = year;
            }
            return this;
        }

        /**
         * Keeps durationMs consistent with the window: only when both ends are positive and end is
         * after start does it become end minus start, e.g. 1000 and 4000 give 3000; any other
         * combination, such as an end before the start, resets it to 0.
         */
        private void updateDuration() {
            if (this.program.endTime > 0 && this.program.startTime > 0 && this.program.endTime > this.program.startTime) {
                this.program.durationMs = this.program.endTime - this.program.startTime;
            } else {
                this.program.durationMs = 0;
            }
        }

        @Override
        public Program build() {
            return program;
        }
    }
}
