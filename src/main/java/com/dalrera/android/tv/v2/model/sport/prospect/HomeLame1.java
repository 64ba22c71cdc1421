/*
 * Holds the first home section's logo address, three background addresses and an ordered list of
 * HomeEvent entries, and carries them as a Parcelable. The nested builder fills one private
 * instance and copies the caller's events into its own list, while CREATOR rebuilds an instance
 * from a parcel. The list is final and never null, and equals compares all five fields, including
 * the events in order.
 */
package com.dalrera.android.tv.v2.model.sport.prospect;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class HomeLame1 implements Parcelable {

    @Nullable
    private String logoUrl;

    @Nullable
    private String backgroundImageUrl;

    @Nullable
    private String backgroundVideoUrl;

    @Nullable
    private String defaultBackgroundImageUrl;

    /**
     * Final and created at declaration, so it already exists, empty, before the parcel constructor
     * calls readList on it and before any builder call.
     */
    @NonNull
    private final List<HomeEvent> eventList = new ArrayList<>();

    /**
     * Private, so instances come only from newBuilder or CREATOR.
     */
    private HomeLame1() {
        // Default private constructor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getLogoUrl() {
        return logoUrl;
    }

    @Nullable
    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    @Nullable
    public String getBackgroundVideoUrl() {
        return backgroundVideoUrl;
    }

    @Nullable
    public String getDefaultBackgroundImageUrl() {
        return defaultBackgroundImageUrl;
    }

    /**
     * Returns the object's own list rather than a copy, so changes made through it change this
     * HomeLame1 and its equality.
     */
    @NonNull
    public List<HomeEvent> getEventList() {
        return eventList;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeLame1 homeLame1 = (HomeLame1) o;

        if (logoUrl != null ? !logoUrl.equals(homeLame1.logoUrl) : homeLame1.logoUrl != null)
            return false;
        if (backgroundImageUrl != null ? !backgroundImageUrl.equals(homeLame1.backgroundImageUrl) : homeLame1.backgroundImageUrl != null)
            return false;
        if (backgroundVideoUrl != null ? !backgroundVideoUrl.equals(homeLame1.backgroundVideoUrl) : homeLame1.backgroundVideoUrl != null)
            return false;
        if (defaultBackgroundImageUrl != null ? !defaultBackgroundImageUrl.equals(homeLame1.defaultBackgroundImageUrl) : homeLame1.defaultBackgroundImageUrl != null)
            return false;
        // List equality checks size and each HomeEvent pair in order through HomeEvent.equals, so
        // the same events in a different order are unequal.
        return eventList.equals(homeLame1.eventList);

    }

    @Override
    public int hashCode() {
        int result = logoUrl != null ? logoUrl.hashCode() : 0;
        result = 31 * result + (backgroundImageUrl != null ? backgroundImageUrl.hashCode() : 0);
        result = 31 * result + (backgroundVideoUrl != null ? backgroundVideoUrl.hashCode() : 0);
        result = 31 * result + eventList.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * The field order here must match the parcel constructor: four strings, then the list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.logoUrl);
        dest.writeString(this.backgroundImageUrl);
        dest.writeString(this.backgroundVideoUrl);
        dest.writeString(this.defaultBackgroundImageUrl);
        // writeList writes the element count, then each HomeEvent through writeValue, which writes
        // it as a Parcelable.
        dest.writeList(this.eventList);
    }

    protected HomeLame1(Parcel in) {
        this.logoUrl = in.readString();
        this.backgroundImageUrl = in.readString();
        this.backgroundVideoUrl = in.readString();
        this.defaultBackgroundImageUrl = in.readString();
        // readList adds the read elements to the existing list, which is empty at this point; the
        // HomeEvent loader lets it find the Parcelable class of each element.
        in.readList(this.eventList, HomeEvent.class.getClassLoader());
    }

    public static final Parcelable.Creator<HomeLame1> CREATOR = new Parcelable.Creator<HomeLame1>() {
        @Override
        public HomeLame1 createFromParcel(Parcel source) {
            return new HomeLame1(source);
        }

        @Override
        public HomeLame1[] newArray(int size) {
            return new HomeLame1[size];
        }
    };

    public static HomeLame1Builder newBuilder() {
        return new HomeLame1Builder();
    }

    public static class HomeLame1Builder {
        /**
         * One instance per builder, returned as is by build, so setters called after build change
         * the returned object.
         */
        private HomeLame1 lame = new HomeLame1();

        protected HomeLame1Builder() {
            // Default protected constructor
        }

        @NonNull
        public HomeLame1Builder setLogoUrl(@Nullable String logoUrl) {
            lame.logoUrl = logoUrl;
            return this;
        }

        @NonNull
        public HomeLame1Builder setBackgroundImageUrl(@Nullable String backgroundImageUrl) {
            lame.backgroundImageUrl = backgroundImageUrl;
            return this;
        }

        @NonNull
        public HomeLame1Builder setBackgroundVideoUrl(@Nullable String backgroundVideoUrl) {
            lame.backgroundVideoUrl = backgroundVideoUrl;
            return this;
        }

        @NonNull
        public HomeLame1Builder setDefaultBackgroundImageUrl(@Nullable String defaultBackgroundImageUrl) {
            lame.defaultBackgroundImageUrl = defaultBackgroundImageUrl;
            return this;
        }

        @NonNull
        public HomeLame1Builder setEventList(@NonNull List<HomeEvent> eventList) {
            // Clearing before addAll makes each call replace the events instead of adding to them;
            // the elements are copied into the object's own list, so later changes to the caller's
            // list do not show, though the HomeEvent objects themselves are shared. Passing null
            // makes ArrayList.addAll throw a NullPointerException after the old list has already
            // been cleared.
            lame.eventList.clear();
            lame.eventList.addAll(eventList);
            return this;
        }

        @NonNull
        public HomeLame1 build() {
            return lame;
        }
    }
}
