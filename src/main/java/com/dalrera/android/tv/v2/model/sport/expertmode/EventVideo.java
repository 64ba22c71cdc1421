/*
 * Describes one event from a sports match, such as a goal or a card, as a piece of content that
 * can be sent between Android components in a Parcel. Instances are made through the nested
 * builder, which fills in a single object step by step, or rebuilt from a Parcel by the CREATOR.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. equals and
 * hashCode cover this class's event fields, and equals also checks the superclass state.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Content;

import java.util.ArrayList;
import java.util.List;

public class EventVideo extends Content implements Parcelable {

    /**
     * Holds one EventVideo from the start, and every setter writes straight into it. build() hands
     * back that same instance instead of a copy, so setters called after build() still change the
     * object already returned.
     */
    public static class EventVideoBuilder {

        private EventVideo video;

        protected EventVideoBuilder() {
            this.video = new EventVideo();
        }

        @NonNull
        public EventVideoBuilder setEventDate(@Nullable Long eventDate) {
            video.eventDate = eventDate;
            return this;
        }

        /**
         * Copies the given entries into the video's final list instead of keeping the caller's
         * reference. The list is cleared first, so a second call replaces the streams rather than
         * adding to them, and null leaves the list empty.
         */
        public EventVideoBuilder setMediaStreams(@Nullable List<Playback> mediaStreams) {
            video.mediaStreams.clear();
            if (mediaStreams != null) {
                video.mediaStreams.addAll(mediaStreams);
            }
            return this;
        }

        @NonNull
        public EventVideoBuilder setDescription(@Nullable String description) {
            video.description = description;
            return this;
        }

        @NonNull
        public EventVideoBuilder setEventOptaId(@Nullable String optaId) {
            video.eventOptaId = optaId;
            return this;
        }

        @NonNull
        public EventVideoBuilder setEventTeamLogoUrl(@NonNull String eventTeamLogoUrl) {
            video.eventTeamLogoUrl = eventTeamLogoUrl;
            return this;
        }

        @NonNull
        public EventVideoBuilder setEventThumbnail(@Nullable String eventThumbnail) {
            video.eventThumbnail = eventThumbnail;
            return this;
        }

        public EventVideoBuilder setHomeCodeName(String homeCodeName) {
            video.homeCodeName = homeCodeName;
            return this;
        }

        public EventVideoBuilder setHomeTeamLogoUrl(String homeTeamLogoUrl) {
            video.homeTeamLogoUrl = homeTeamLogoUrl;
            return this;
        }

        @NonNull
        public EventVideoBuilder setMatchId(@NonNull String matchId) {
            video.mMatchId = matchId;
            return this;
        }

        @NonNull
        public EventVideoBuilder setEventTimeString(@Nullable String eventTimeString) {
            video.eventTimeString = eventTimeString;
            return this;
        }

        @NonNull
        public EventVideoBuilder setTitle(@NonNull String title) {
            video.title = title;
            return this;
        }

        /**
         * Maps a null argument to false, because the field is a primitive and unboxing null would
         * throw.
         */
        public EventVideoBuilder setStreamAvailable(Boolean streamAvailable) {
            if (streamAvailable == null) {
                video.streamAvailable = false;
            } else {
                video.streamAvailable = streamAvailable;
            }
            return this;
        }

        @NonNull
        public EventVideoBuilder setEventTime(@Nullable Integer eventTime) {
            video.eventTime = eventTime;
            return this;
        }

        public EventVideoBuilder setHomeScore(Integer score) {
            video.homeScore = score;
            return this;
        }

        /**
         * Stores the caller's list reference as it is, unlike setMediaStreams, so later changes to
         * that list show through the video.
         */
        public EventVideoBuilder setImages(List<Image> images) {
            video.images = images;
            return this;
        }

        public EventVideoBuilder setAwayTeamLogoUrl(String awayTeamLogoUrl) {
            video.awayTeamLogoUrl = awayTeamLogoUrl;
            return this;
        }

        public EventVideoBuilder setEventType(@Nullable EventType eventType) {
            video.eventType = eventType;
            return this;
        }

        public EventVideoBuilder setAwayScore(Integer score) {
            video.awayScore = score;
            return this;
        }

        public EventVideoBuilder setAwayCodeName(String awayCodeName) {
            video.awayCodeName = awayCodeName;
            return this;
        }

        /**
         * Returns the instance the builder has been filling; a second call returns the same
         * object.
         */
        @NonNull
        public EventVideo build() {
            return video;
        }
    }

    /**
     * Lets the Android framework rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<EventVideo> CREATOR = new Parcelable.Creator<EventVideo>() {
        @Override
        public EventVideo createFromParcel(Parcel source) {
            return new EventVideo(source);
        }

        @Override
        public EventVideo[] newArray(int size) {
            return new EventVideo[size];
        }
    };


    /**
     * writeToParcel stores each constant as its ordinal, so the constant order here decides how
     * stored ints are read back. Reordering or inserting constants changes which event type a
     * stored number decodes to.
     */
    public enum EventType {
        RED_CARD,
        INJURY,
        GOAL,
        GOAL_ON_PENALTY,
        OWN_GOAL,
        PENALTY_MISSED,
        PENALTY_SAVED,
        CROSSBAR,
        POST,
        SHOT_ON_TARGET,
        START_MATCH,
        END_MATCH
    }

    /**
     * Defaults to an empty string and is never left null by the Parcel constructor, so equals and
     * hashCode can call methods on it without a null check.
     */
    @NonNull
    private
    String mMatchId = "";
    @Nullable
    private String eventTeamLogoUrl;
    @Nullable
    private String eventThumbnail;
    @Nullable
    private Long eventDate;
    @Nullable
    private Integer eventTime;
    @Nullable
    private String eventTimeString;
    @Nullable
    private String eventOptaId;
    @Nullable
    private EventType eventType;
    @Nullable
    private Integer homeScore;
    @Nullable
    private Integer awayScore;
    @Nullable
    private String homeCodeName;
    @Nullable
    private String awayCodeName;
    @Nullable
    private String homeTeamLogoUrl;
    @Nullable
    private String awayTeamLogoUrl;

    /**
     * Primitive flag; setStreamAvailable turns a null argument into false before it lands here.
     */
    protected boolean streamAvailable = false;
    /**
     * Final, so the reference never changes; the builder and the Parcel constructor only fill it.
     */
    protected final List<Playback> mediaStreams = new ArrayList<>();



    EventVideo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so one read out of place shifts every later value. Boxed numbers go through readValue, which
     * keeps a written null as null.
     */
    protected EventVideo(Parcel in) {
        super();
        String id = in.readString();
        // A null string read from the Parcel is turned back into the empty-string default, keeping
        // the match id non-null.
        this.mMatchId = id != null ? id : "";
        this.eventTeamLogoUrl = in.readString();
        this.eventThumbnail = in.readString();
        this.eventDate = (Long) in.readValue(Long.class.getClassLoader());
        this.eventTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.eventTimeString = in.readString();
        this.streamAvailable = in.readByte() != 0;
        this.eventOptaId = in.readString();
        int tmpEventType = in.readInt();
        // A value of -1 is the marker that writeToParcel uses for a null type. Any other int
        // indexes values(), so a stored value of 2 gives GOAL.
        this.eventType = tmpEventType == -1 ? null : EventType.values()[tmpEventType];
        this.homeScore = (Integer) in.readValue(Integer.class.getClassLoader());
        this.awayScore = (Integer) in.readValue(Integer.class.getClassLoader());
        this.homeCodeName = in.readString();
        this.awayCodeName = in.readString();
        this.homeTeamLogoUrl = in.readString();
        this.awayTeamLogoUrl = in.readString();
        // Fills the existing final list instead of assigning a new one, which the final modifier
        // would not allow.
        in.readList(this.mediaStreams, Playback.class.getClassLoader());
    }

    public static EventVideoBuilder builder() {
        return new EventVideoBuilder();
    }

    @Nullable
    public Integer getAwayScore() {
        return awayScore;
    }

    @Nullable
    public String getAwayTeamLogoUrl() {
        return awayTeamLogoUrl;
    }

    @Nullable
    public Long getEventDate() {
        return eventDate;
    }

    @Nullable
    public String getEventOptaId() {
        return eventOptaId;
    }

    @Nullable
    public String getEventTeamLogoUrl() {
        return eventTeamLogoUrl;
    }

    @Nullable
    public String getEventThumbnail() {
        return eventThumbnail;
    }

    @Nullable
    public Integer getEventTime() {
        return eventTime;
    }

    @Nullable
    public String getEventTimeString() {
        return eventTimeString;
    }

    @Nullable
    public EventType getEventType() {
        return eventType;
    }

    @Nullable
    public String getHomeCodeName() {
        return homeCodeName;
    }

    @Nullable
    public Integer getHomeScore() {
        return homeScore;
    }

    @Nullable
    public String getHomeTeamLogoUrl() {
        return homeTeamLogoUrl;
    }

    @NonNull
    public String getMatchId() {
        return mMatchId;
    }

    /**
     * Returns the live internal list, so changes made by the caller alter this object's equals and
     * hashCode results.
     */
    @NonNull
    public List<Playback> getMediaStreams() {
        return mediaStreams;
    }

    public boolean isStreamAvailable() {
        return streamAvailable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass never equals an EventVideo, which
        // keeps the comparison symmetric.
        if (o == null || EventVideo.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EventVideo that = (EventVideo) o;

        if (streamAvailable != that.streamAvailable) return false;
        if (!mMatchId.equals(that.mMatchId)) return false;
        if (eventTeamLogoUrl != null ? !eventTeamLogoUrl.equals(that.eventTeamLogoUrl) : that.eventTeamLogoUrl != null)
            return false;
        if (eventThumbnail != null ? !eventThumbnail.equals(that.eventThumbnail) : that.eventThumbnail != null)
            return false;
        if (eventDate != null ? !eventDate.equals(that.eventDate) : that.eventDate != null) return false;
        if (eventTimeString != null ? !eventTimeString.equals(that.eventTimeString) : that.eventTimeString != null)
            return false;
        if (eventOptaId != null ? !eventOptaId.equals(that.eventOptaId) : that.eventOptaId != null) return false;
        // Enum constants are singletons, so comparing references is enough and also handles null.
        if (eventType != that.eventType) return false;
        if (homeScore != null ? !homeScore.equals(that.homeScore) : that.homeScore != null) return false;
        if (awayScore != null ? !awayScore.equals(that.awayScore) : that.awayScore != null) return false;
        if (homeCodeName != null ? !homeCodeName.equals(that.homeCodeName) : that.homeCodeName != null) return false;
        if (awayCodeName != null ? !awayCodeName.equals(that.awayCodeName) : that.awayCodeName != null) return false;
        if (homeTeamLogoUrl != null ? !homeTeamLogoUrl.equals(that.homeTeamLogoUrl) : that.homeTeamLogoUrl != null)
            return false;
        if (awayTeamLogoUrl != null ? !awayTeamLogoUrl.equals(that.awayTeamLogoUrl) : that.awayTeamLogoUrl != null)
            return false;
        return mediaStreams.equals(that.mediaStreams);

    }

    @Override
    public String getTitle() {
        // fall back to an empty string when no title is set
        return title != null ? super.getTitle() : "";
    }

    @Override
    public int hashCode() {
        // Folds each field into the result with the usual multiply-by-31 step, using 0 for null
        // fields. For a bare instance with an empty match id, null fields, false and no streams,
        // every step gives 0 until the last one adds the empty list's hash of 1, so the result is
        // 1. The superclass state is left out, which still keeps equal objects hashing the same.
        int result = mMatchId.hashCode();
        result = 31 * result + (eventTeamLogoUrl != null ? eventTeamLogoUrl.hashCode() : 0);
        result = 31 * result + (eventThumbnail != null ? eventThumbnail.hashCode() : 0);
        result = 31 * result + (eventDate != null ? eventDate.hashCode() : 0);
        result = 31 * result + (eventTimeString != null ? eventTimeString.hashCode() : 0);
        result = 31 * result + (streamAvailable ? 1 : 0);
        result = 31 * result + (eventOptaId != null ? eventOptaId.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (homeScore != null ? homeScore.hashCode() : 0);
        result = 31 * result + (awayScore != null ? awayScore.hashCode() : 0);
        result = 31 * result + (homeCodeName != null ? homeCodeName.hashCode() : 0);
        result = 31 * result + (awayCodeName != null ? awayCodeName.hashCode() : 0);
        result = 31 * result + (homeTeamLogoUrl != null ? homeTeamLogoUrl.hashCode() : 0);
        result = 31 * result + (awayTeamLogoUrl != null ? awayTeamLogoUrl.hashCode() : 0);
        result = 31 * result + mediaStreams.hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Delegates entirely to the superclass representation, so none of the event fields appear
        // in the text.
        return super.toString();
    }

    /**
     * Returns the same empty string for every instance. The match id is not used here and is read
     * through getMatchId instead.
     */
    @Override
    public String getId() {
        return "";
    }

    @Override
    public ContentType getContentType() {
        // Every event video reports the UNKNOWN content type, whatever its fields hold.
        return ContentType.UNKNOWN;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The write order here is the contract with the Parcel constructor, so add, remove or move a
     * field in both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMatchId);
        dest.writeString(this.eventTeamLogoUrl);
        dest.writeString(this.eventThumbnail);
        dest.writeValue(this.eventDate);
        dest.writeValue(this.eventTime);
        dest.writeString(this.eventTimeString);
        // The boolean is written as a single byte, 1 or 0, and the reader treats any nonzero byte
        // as true.
        dest.writeByte(this.streamAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.eventOptaId);
        // Writes null as -1 and any other value as its ordinal, for example 2 for GOAL.
        dest.writeInt(this.eventType == null ? -1 : this.eventType.ordinal());
        dest.writeValue(this.homeScore);
        dest.writeValue(this.awayScore);
        dest.writeString(this.homeCodeName);
        dest.writeString(this.awayCodeName);
        dest.writeString(this.homeTeamLogoUrl);
        dest.writeString(this.awayTeamLogoUrl);
        // Writes the streams as a list, which the constructor reads back with Playback's class
        // loader.
        dest.writeList(this.mediaStreams);
    }

    @Nullable
    public String getAwayCodeName() {
        return awayCodeName;
    }

    /**
     * Unboxes the stored date when there is one; with no date and a default of 0L, it returns 0L
     * without throwing.
     */
    public long getEventDateOrDefault(long defaultValue) {
        return eventDate != null ? eventDate : defaultValue;
    }
}
