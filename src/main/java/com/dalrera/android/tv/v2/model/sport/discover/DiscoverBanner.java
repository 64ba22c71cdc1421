/*
 * Carries the category, event date, logo and an optional color for the banner on a discover
 * screen. It is filled through its Builder and moved between Android components as a Parcelable.
 * The color is supplied as a string, parsed to an ARGB int when set, and kept as a nullable
 * Integer so that "no color" stays distinct from every real color value.
 */
package com.dalrera.android.tv.v2.model.sport.discover;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The discover banner object provided by {@link Discover} object see {@link Discover#getBanner()}
 */
public class DiscoverBanner implements Parcelable {

    private String category;

    private String eventDate;

    private String logo;

    /**
     * Null until setColor is called; after that it holds the int produced by Color.parseColor.
     */
    private Integer color;

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    @Nullable
    public String getEventDate() {
        return eventDate;
    }

    @Nullable
    public String getLogo() {
        return logo;
    }

    @Nullable
    public Integer getColor() {
        return color;
    }

    private DiscoverBanner() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (obj == null || DiscoverBanner.class != obj.getClass())
            return false;

        DiscoverBanner other = (DiscoverBanner) obj;
        // All four fields must match for the banners to be equal, and a null field matches only
        // null.
        return (category != null ? category.equals(other.category) : other.category == null)
                && (eventDate != null ? eventDate.equals(other.eventDate) : other.eventDate == null)
                && (logo != null ? logo.equals(other.logo) : other.logo == null)
                && (color != null ? this.color.equals(other.color) : other.color == null);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, in the same order, with factor 31, and a null
        // field adds 0.
        int code = 0;
        code = 31 * code + (category != null ? category.hashCode() : 0);
        code = 31 * code + (eventDate != null ? eventDate.hashCode() : 0);
        code = 31 * code + (logo != null ? logo.hashCode() : 0);
        code = 31 * code + (color != null ? color.hashCode() : 0);
        return code;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.eventDate);
        dest.writeString(this.logo);
        // writeValue is used instead of writeInt because the Integer may be null. readValue in the
        // constructor restores null or the boxed int.
        dest.writeValue(this.color);
    }

    protected DiscoverBanner(Parcel in) {
        this.category = in.readString();
        this.eventDate = in.readString();
        this.logo = in.readString();
        // Read last, mirroring writeToParcel, which writes the color after the three strings.
        this.color = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<DiscoverBanner> CREATOR = new Creator<DiscoverBanner>() {
        @Override
        public DiscoverBanner createFromParcel(Parcel source) {
            return new DiscoverBanner(source);
        }

        @Override
        public DiscoverBanner[] newArray(int size) {
            return new DiscoverBanner[size];
        }
    };


    public static class Builder {

        /**
         * The single banner this builder fills. build() returns this same object, not a copy.
         */
        private DiscoverBanner banner = new DiscoverBanner();

        protected Builder() {
        }

        public Builder setCategory(@Nullable String category) {
            banner.category = category;
            return this;
        }

        public Builder setEventDate(String eventDate) {
            banner.eventDate = eventDate;
            return this;
        }

        public Builder setLogo(String logo) {
            banner.logo = logo;
            return this;
        }

        public Builder setColor(@NonNull String color) {
            // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB". For example,
            // "#FF0000" gets a full alpha added and becomes 0xFFFF0000. An unrecognised string
            // makes it throw IllegalArgumentException here, and the field is left unchanged.
            banner.color = Color.parseColor(color);
            return this;
        }

        public DiscoverBanner build() {
            return banner;
        }
    }
}
