/*
 * Describes one event, with two sides, each having a label and an image address, plus optional
 * start and end values and an event label, and carries it between Android components as a
 * Parcelable. Objects are made only through the nested builder or CREATOR, since the no-argument
 * constructor is private. Every field may be null, and equals, hashCode and the parcel format all
 * cover the same seven fields in the same order.
 */
package com.dalrera.android.tv.v2.model.sport.prospect;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HomeEvent implements Parcelable {

    @Nullable
    private String team1Label;

    @Nullable
    private String team1ImageUrl;

    @Nullable
    private String team2Label;

    @Nullable
    private String team2ImageUrl;

    /**
     * Held as a boxed Long so that an unknown value stays null instead of falling back to 0.
     */
    @Nullable
    private Long startDate;

    @Nullable
    private Long endDate;

    @Nullable
    private String eventLabel;

    /**
     * Private, so instances come only from newBuilder or from CREATOR reading a parcel.
     */
    private HomeEvent() {
        // Default private constructor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getTeam1Label() {
        return team1Label;
    }

    @Nullable
    public String getTeam1ImageUrl() {
        return team1ImageUrl;
    }

    @Nullable
    public String getTeam2Label() {
        return team2Label;
    }

    @Nullable
    public String getTeam2ImageUrl() {
        return team2ImageUrl;
    }

    @Nullable
    public Long getStartDate() {
        return startDate;
    }

    @Nullable
    public Long getEndDate() {
        return endDate;
    }

    @Nullable
    public String getEventLabel() {
        return eventLabel;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass keeps a subclass object from ever comparing equal to a plain HomeEvent.
        if (o == null || getClass() != o.getClass()) return false;

        HomeEvent homeEvent = (HomeEvent) o;

        // Each field check treats two nulls as equal and null against a value as unequal;
        // otherwise it uses the field's own equals, which for the two dates compares the numeric
        // value rather than the object identity.
        if (team1Label != null ? !team1Label.equals(homeEvent.team1Label) : homeEvent.team1Label != null)
            return false;
        if (team1ImageUrl != null ? !team1ImageUrl.equals(homeEvent.team1ImageUrl) : homeEvent.team1ImageUrl != null)
            return false;
        if (team2Label != null ? !team2Label.equals(homeEvent.team2Label) : homeEvent.team2Label != null)
            return false;
        if (team2ImageUrl != null ? !team2ImageUrl.equals(homeEvent.team2ImageUrl) : homeEvent.team2ImageUrl != null)
            return false;
        if (startDate != null ? !startDate.equals(homeEvent.startDate) : homeEvent.startDate != null)
            return false;
        if (endDate != null ? !endDate.equals(homeEvent.endDate) : homeEvent.endDate != null)
            return false;
        return eventLabel != null ? eventLabel.equals(homeEvent.eventLabel) : homeEvent.eventLabel == null;

    }

    @Override
    public int hashCode() {
        // Folds the seven field hashes in declaration order with multiplier 31, and a null adds 0;
        // for example, an event with only team1Label set, hash t, gives t * 887503681 (31 to the
        // sixth), with int overflow wrapping silently.
        int result = team1Label != null ? team1Label.hashCode() : 0;
        result = 31 * result + (team1ImageUrl != null ? team1ImageUrl.hashCode() : 0);
        result = 31 * result + (team2Label != null ? team2Label.hashCode() : 0);
        result = 31 * result + (team2ImageUrl != null ? team2ImageUrl.hashCode() : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        result = 31 * result + (eventLabel != null ? eventLabel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString records null strings, so they read back as null.
        dest.writeString(this.team1Label);
        dest.writeString(this.team1ImageUrl);
        dest.writeString(this.team2Label);
        dest.writeString(this.team2ImageUrl);
        // The dates go through writeValue rather than writeLong because writeValue writes a type
        // tag and can record null, which a primitive long cannot.
        dest.writeValue(this.startDate);
        dest.writeValue(this.endDate);
        dest.writeString(this.eventLabel);
    }

    /**
     * Must read in exactly the order writeToParcel wrote, with strings and tagged values
     * interleaved the same way; reordering either side shifts every later field.
     */
    protected HomeEvent(Parcel in) {
        this.team1Label = in.readString();
        this.team1ImageUrl = in.readString();
        this.team2Label = in.readString();
        this.team2ImageUrl = in.readString();
        // readValue returns null when a null tag was written, so the cast to Long is applied to
        // null or to a boxed Long.
        this.startDate = (Long) in.readValue(Long.class.getClassLoader());
        this.endDate = (Long) in.readValue(Long.class.getClassLoader());
        this.eventLabel = in.readString();
    }

    public static final Parcelable.Creator<HomeEvent> CREATOR = new Parcelable.Creator<HomeEvent>() {
        @Override
        public HomeEvent createFromParcel(Parcel source) {
            return new HomeEvent(source);
        }

        @Override
        public HomeEvent[] newArray(int size) {
            return new HomeEvent[size];
        }
    };

    public static HomeEventBuilder newBuilder() {
        return new HomeEventBuilder();
    }

    public static class HomeEventBuilder {
        /**
         * One instance per builder that every setter writes into; build returns this same object
         * each time, so later setter calls change an event already handed out.
         */
        private HomeEvent event = new HomeEvent();

        protected HomeEventBuilder() {
            // Default protected constructor
        }

        @NonNull
        public HomeEventBuilder setTeam1Label(@Nullable String team1Label) {
            event.team1Label = team1Label;
            return this;
        }

        @NonNull
        public HomeEventBuilder setTeam1ImageUrl(@Nullable String team1ImageUrl) {
            event.team1ImageUrl = team1ImageUrl;
            return this;
        }

        @NonNull
        public HomeEventBuilder setTeam2Label(@Nullable String team2Label) {
            event.team2Label = team2Label;
            return this;
        }

        @NonNull
        public HomeEventBuilder setTeam2ImageUrl(@Nullable String team2ImageUrl) {
            event.team2ImageUrl = team2ImageUrl;
            return this;
        }

        @NonNull
        public HomeEventBuilder setStartDate(@Nullable Long startDate) {
            event.startDate = startDate;
            return this;
        }

        @NonNull
        public HomeEventBuilder setEndDate(@Nullable Long endDate) {
            event.endDate = endDate;
            return this;
        }

        @NonNull
        public HomeEventBuilder setEventLabel(@Nullable String eventLabel) {
            event.eventLabel = eventLabel;
            return this;
        }

        @NonNull
        public HomeEvent build() {
            return event;
        }
    }
}
