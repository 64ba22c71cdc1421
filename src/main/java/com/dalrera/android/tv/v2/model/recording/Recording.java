/*
 * Holds one programme's schedule and descriptive data; it is filled only through its Builder and
 * read through getters. The enums turn string or numeric codes into constants, and each returns
 * null for unknown input, so callers must handle null. The time-based helpers read the clock on
 * each call: isOnAir compares now with startTime and endTime, and getProgress turns the same
 * window into a fraction. getMediaUrl searches mediaList by image type and falls back to a DEFAULT
 * image. equals and hashCode use a small set of identity fields, so two recordings with different
 * programme ids can still be equal.
 */
package com.dalrera.android.tv.v2.model.recording;

import android.net.Uri;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Person;
import com.dalrera.android.tv.v2.model.u.ChannelInfo;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Serializable programme entry. startTime and endTime are in epoch milliseconds, since they are
 * compared with the current time.
 */
public class Recording implements Serializable {

    /**
     * Broadcast phase of the programme; fromLabel maps text such as "Ongoing" or "ONGOING" to
     * ONGOING.
     */
    public enum BroadcastState {
        SCHEDULED("scheduled"),
        ONGOING("ongoing"),
        COMPLETED("completed");

        private final String label;

        BroadcastState(final String label) {
            this.label = label;
        }

        /**
         * Matching ignores case; an unknown or null label returns null, not a default value.
         */
        public static BroadcastState fromLabel(final String value) {
            for (final BroadcastState status : BroadcastState.values()) {
                // equalsIgnoreCase returns false for a null argument, so a null value falls
                // through every constant and reaches the null return.
                if (status.label.equalsIgnoreCase(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * Where the recording lives, by label. fromLabel ignores case and returns null, not UNKNOWN,
     * for a label it does not know, so UNKNOWN comes back only for the text "unknown".
     */
    public enum Origin {
        LOCAL("local"),
        DISTANT("distant"),
        UNKNOWN("unknown");

        private final String label;

        Origin(final String label) {
            this.label = label;
        }

        public static Origin fromLabel(final String value) {
            for (final Origin status : Origin.values()) {
                if (status.label.equalsIgnoreCase(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    public enum AspectRatio {
        RATIO_169("169"),
        RATIO_43("43");

        private final String value;

        AspectRatio(final String value) {
            this.value = value;
        }

        /**
         * Codes such as "169" stand for 16:9; an unknown code returns null.
         */
        public static AspectRatio fromValue(final String value) {
            for (final AspectRatio status : AspectRatio.values()) {
                // Ignoring case changes nothing here, since both codes are digits; "16:9" with a
                // colon finds no match.
                if (status.value.equalsIgnoreCase(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * Age codes run from 1 to 5 in declaration order, with ALL as 1; fromValue(3) returns LESS_12Y
     * and fromValue(0) returns null.
     */
    public enum AgeGroup {
        ALL(1),
        LESS_10Y(2),
        LESS_12Y(3),
        LESS_16Y(4),
        LESS_18Y(5);

        private final int value;

        AgeGroup(final int value) {
            this.value = value;
        }

        /**
         * Looks up by numeric code 1 to 5; any other code returns null.
         */
        public static AgeGroup fromValue(int value) {
            for (final AgeGroup status : AgeGroup.values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder toBuilder(Recording origin) {
        return new Builder(origin);
    }

    private BroadcastState broadcastState;
    /**
     * Epoch milliseconds, the exclusive end of the on-air window; together with startTime it
     * drives isOnAir, getProgress, equals and hashCode.
     */
    private long endTime;

    private String logoUrl;

    private String episodeTitle;
    private String title;
    private String subtitle;
    private String description;
    private String programId;

    private String actors;

    private String subject;

    private String category;

    private String label;
    private String producer;
    private String genre;
    private String imageUrl;
    private Origin origin;
    private String tag;
    /**
     * Protected, unlike the other fields, and kept by reference from the builder; getMediaUrl
     * returns null when it is null.
     */
    protected List<Image> mediaList;
    private long startTime;
    /**
     * Boxed, so it stays null unless the builder sets it; it is not derived from the times, and
     * getProgress uses endTime minus startTime instead.
     */
    private Integer duration;
    private AgeGroup ageGroup;
    private Integer sequence;
    private AspectRatio aspectRatio;
    private String summary;
    /**
     * Starts null, not empty, so readers must check it before iterating.
     */
    private List<Person> contents = null;
    private String sourceName;
    /**
     * Recording is Serializable, so this field and the Image and Person lists serialize only if
     * those types are serializable when set.
     */
    private ChannelInfo channelInfo;

    public String getLabel() {
        return label;
    }

    public String getProducer() {
        return producer;
    }

    public String getGenre() {
        return genre;
    }

    public String getSummary() {
        return summary;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * Start is inclusive and end exclusive, so at exactly endTime the programme is no longer on
     * air.
     */
    public boolean isOnAir() {
        // Reads the clock on each call. Example: with start 1000 and end 3000 it is true at 1000
        // and at 2999 and false at 3000.
        Calendar now = Calendar.getInstance();
        return (now.getTimeInMillis() >= startTime) && (now.getTimeInMillis() < endTime);
    }

    /**
     * Only title, subject, times, state, origin and episode title are compared; programId, media
     * and the other fields are ignored.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain Recording, even when
        // the fields match.
        if (o == null || getClass() != o.getClass()) return false;
        final Recording that = (Recording) o;
        // a null title matches any title
        return (title == null ||
                TextUtils.equals(title, that.getTitle()))
                && TextUtils.equals(subject, that.getSubject())
                && (startTime == that.getStartTime())
                && (endTime == that.getEndTime())
                && (broadcastState == that.getBroadcastState())
                && (origin == that.getOrigin())
                && TextUtils.equals(episodeTitle, that.getEpisodeTitle());
    }

    /**
     * Title is left out because a null title matches any title in equals.
     */
    @Override
    public int hashCode() {
        // Combines subject, both times, state, origin and episode title with the usual
        // multiply-by-31 steps; each long is folded to an int by XORing its high and low halves.
        int result = subject != null ? subject.hashCode() : 0;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (broadcastState != null ? broadcastState.hashCode() : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (episodeTitle != null ? episodeTitle.hashCode() : 0);
        return result;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    /**
     * <p>A URL of a "logo" icon.</p>
     * @return The url as string of logo icon
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * <p>This method calculates how much progress has been made with the Program.</p>
     * <p>It returns the value as a percentage Float number between 0 and 1 that indicate how much progress has been made in the Program.</p>
     * <p>0 means just started and 1 means it has completely ended.</p>
     * @return float that indicate how much progress has been made in the Program
     */
    public float getProgress() {
        // For example, start 1000, end 3000, now 2500 gives 1500/2000 = 0.75. Values outside the
        // programme are clamped to the range 0 to 1.
        long now = System.currentTimeMillis();
        long duration = endTime - startTime;
        // A zero or negative length gives 0 instead of dividing by zero or returning a negative
        // value.
        if (duration <= 0) {
            return 0.0f;
        }
        float result = (now - startTime) / (float) duration;
        // With start 1000 and end 3000, now 4000 gives 1.5, which becomes 1; now 500 gives -0.25,
        // which becomes 0.
        if (result>1.0f) {
            result = 1.0f;
        }
        if (result < 0.0f) {
            result = 0.0f;
        }
        return result;
    }

    public List<Image> getMediaList() {
        return mediaList;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getTitle() {
        return title;
    }

    public BroadcastState getBroadcastState() {
        return broadcastState;
    }

    public Origin getOrigin() {
        return origin;
    }

    public String getSubject() {
        return subject;
    }

    public String getCategory() {
        return category;
    }

    public Integer getSequence() {
        return sequence;
    }

    public List<Person> getContents() {
        return contents;
    }

    public String getTag() {
        return tag;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getProgramId() {
        return programId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns null for a null or empty URL instead of an empty Uri.
     */
    public Uri getImageUri() {
        if (!TextUtils.isEmpty(imageUrl)) {
            return Uri.parse(imageUrl);
        } else {
            return null;
        }
    }

    public String getActors() {
        return actors;
    }

    public AgeGroup getAgeGroup() {
        return ageGroup;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * <p>Get the media Url for a specific ImageType</p>
     * @param type : type of media to pick
     * @return String url of the concerned media
     */
    public String getMediaUrl(Image.ImageType type) {
        // Returns the first non-empty URL of the requested type, then falls back to a DEFAULT
        // image. Returns null when there is no list or nothing matches.
        if (mediaList != null) {
            for (Image image : mediaList) {
                if (image.getType() == type) {
                    String url = image.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
            // Reached when no image of the requested type has a URL, including an empty list; the
            // DEFAULT search may still return null. Asking for DEFAULT itself runs the same search
            // twice.
            return getDefaultMediaUrl();
        } else {
            return null;
        }
    }

    /**
     * Returns the first DEFAULT-type image with a non-empty URL, or null.
     */
    private String getDefaultMediaUrl() {
        if (mediaList != null) {
            for (Image image : mediaList) {
                if (image.getType() == Image.ImageType.DEFAULT) {
                    String url = image.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "";
    }

    public static class Builder implements com.dalrera.android.tv.v2.model.Builder<Recording> {

        /**
         * The one instance that every setter writes into; build() hands it out without copying, so
         * setters called after build() still change the returned recording.
         */
        private Recording program;

        /**
         * Protected, so outside code gets a fresh builder through Recording.builder().
         */
        protected Builder() {
            program = new Recording();
        }

        /**
         * Edits the given program itself; build() returns that same object.
         */
        public Builder(Recording origin) {
            this.program = origin;
        }

        /**
         * A programme counts as ready only with a non-empty title.
         */
        @Override
        public boolean isInitialized() {
            // Only null and the empty string fail; a title made of spaces passes.
            return !TextUtils.isEmpty(program.title);
        }

        public Builder setProgramId(String programId) {
            program.programId = programId;
            return this;
        }

        public Builder setActors(String actors) {
            program.actors = actors;
            return this;
        }

        /**
         * Epoch milliseconds, the inclusive start of the on-air window. When it is not before
         * endTime, isOnAir is always false and getProgress returns 0.
         */
        public Builder setStartTime(long startTime) {
            program.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            program.endTime = endTime;
            return this;
        }

        public Builder setLogoUrl(String logoUrl) {
            program.logoUrl = logoUrl;
            return this;
        }

        /**
         * AgeGroup.fromValue returns null for codes outside 1 to 5, and such a null is stored as
         * is.
         */
        public Builder setAgeGroup(AgeGroup ageGroup) {
            program.ageGroup = ageGroup;
            return this;
        }

        public Builder setEpisodeTitle(String episodeTitle) {
            program.episodeTitle = episodeTitle;
            return this;
        }

        public Builder setTitle(String title) {
            program.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            program.subtitle = subtitle;
            return this;
        }

        public Builder setDescription(String description) {
            program.description = description;
            return this;
        }

        /**
         * Stored as given; setting the start and end times does not update it.
         */
        public Builder setDuration(Integer duration) {
            program.duration = duration;
            return this;
        }

        public Builder setSubject(String subject) {
            program.subject = subject;
            return this;
        }

        /**
         * The list is kept by reference, not copied.
         */
        public Builder setMediaList(List<Image> mediaList) {
            program.mediaList = mediaList;
            return this;
        }

        public Builder setCategory(String category) {
            program.category = category;
            return this;
        }

        public Builder setLabel(String label) {
            program.label = label;
            return this;
        }

        public Builder setProducer(String producer) {
            program.producer = producer;
            return this;
        }

        public Builder setGenre(String genre) {
            program.genre = genre;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            program.imageUrl = imageUrl;
            return this;
        }

        public Builder setSummary(String summary) {
            program.summary = summary;
            return this;
        }

        /**
         * Stored by reference, like the media list.
         */
        public Builder setContents(List<Person> contents) {
            program.contents = contents;
            return this;
        }

        /**
         * A null from Origin.fromLabel is stored as is, and equals then matches only another
         * recording with a null origin.
         */
        public Builder setOrigin(Origin origin) {
            program.origin = origin;
            return this;
        }

        public Builder setAspectRatio(AspectRatio aspectRatio) {
            program.aspectRatio = aspectRatio;
            return this;
        }

        /**
         * Stored as given and not derived from the times, so it can differ from what isOnAir
         * reports.
         */
        public Builder setBroadcastState(BroadcastState state) {
            program.broadcastState = state;
            return this;
        }

        public Builder setTag(String tag) {
            program.tag = tag;
            return this;
        }

        public Builder setSourceName(String sourceName) {
            program.sourceName = sourceName;
            return this;
        }

        public Builder setSequence(Integer sequence) {
            program.sequence = sequence;
            return this;
        }
        public Builder setChannelInfo(ChannelInfo channelInfo) {
            program.channelInfo = channelInfo;
            return this;
        }

        @Override
        public Recording build() {
            // Returns the same object on every call, without consulting isInitialized.
            return program;
        }
    }

}
