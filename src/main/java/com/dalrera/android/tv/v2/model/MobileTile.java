/*
 * Describes one content tile: id, kind, title, subtitle, optional start and end dates, duration, a
 * playback list and an image list. A builder fills a single instance and copies any lists it is
 * given into the tile's own final lists, and the tile moves between components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same nine-field order; the kind is sent
 * by name and the boxed numbers are sent with writeValue so that nulls survive. Equality and hash
 * cover all nine fields.
 */
package com.dalrera.android.tv.v2.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MobileTile implements Parcelable {

    public static class TileBuilder {

        /**
         * The single instance that each with-call mutates and build() returns.
         */
        private MobileTile tile;

        protected TileBuilder() {
            this.tile = new MobileTile();
        }

        @NonNull
        public TileBuilder withId(@Nullable String id) {
            this.tile.id = id;
            return this;
        }

        @NonNull
        public TileBuilder withSubtitle(@Nullable String subtitle) {
            this.tile.subtitle = subtitle;
            return this;
        }

        @NonNull
        public TileBuilder withTitle(@Nullable String title) {
            this.tile.title = title;
            return this;
        }

        @NonNull
        public TileBuilder withType(@Nullable ContentKind type) {
            this.tile.type = type;
            return this;
        }

        /**
         * Stored as a boxed Long, so null means unset; withEndDate follows the same rule.
         */
        @NonNull
        public TileBuilder withStartDate(@Nullable Long startDate) {
            this.tile.startDate = startDate;
            return this;
        }

        @NonNull
        public TileBuilder withEndDate(@Nullable Long endDate) {
            this.tile.endDate = endDate;
            return this;
        }

        @NonNull
        public TileBuilder withMediaList(@Nullable List<Playback> mediaList) {
            // Clears first and then copies the elements, so a call replaces rather than appends,
            // null leaves the list empty, and later edits to the caller's list do not reach the
            // tile. Example: calling with [a, b] and then with [c] leaves [c].
            this.tile.mediaList.clear();

            if (mediaList != null) {
                tile.mediaList.addAll(mediaList);
            }

            return this;
        }

        @NonNull
        public TileBuilder withImageList(@Nullable List<Image> imageList) {
            // Follows the same replace-by-copy rule as withMediaList.
            this.tile.imageList.clear();

            if (imageList != null) {
                tile.imageList.addAll(imageList);
            }

            return this;
        }

        @NonNull
        public MobileTile build() {
            return tile;
        }
    }

    public static TileBuilder builder() {
        return new TileBuilder();
    }

    private String id;

    private ContentKind type;

    private String title;

    private String subtitle;

    private Long startDate;

    private Long endDate;

    /**
     * No builder method sets duration, so a built tile holds null here; only the Parcel
     * constructor can fill it.
     */
    private Integer duration;

    /**
     * Final and never null; the builder and the Parcel constructor fill it in place instead of
     * swapping the reference. The image list below works the same way.
     */
    private final List<Playback> mediaList = new ArrayList<>();

    private final List<Image> imageList = new ArrayList<>();

    private MobileTile() {
        // Default constructor
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public ContentKind getType() {
        return type;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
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
    public Integer getDuration() {
        return duration;
    }

    @NonNull
    public List<Playback> getMediaList() {
        return mediaList;
    }

    @NonNull
    public List<Image> getImageList() {
        return imageList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileTile that = (MobileTile) o;

        // Compares the enum by identity, the boxed and string fields with null handled, and the
        // lists element by element in order.
        if (type != that.type) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null)
            return false;
        if (startDate != null ? !startDate.equals(that.startDate) : that.startDate != null)
            return false;
        if (endDate != null ? !endDate.equals(that.endDate) : that.endDate != null) return false;
        if (duration != null ? !duration.equals(that.duration) : that.duration != null)
            return false;
        if (!imageList.equals(that.imageList)) return false;
        return mediaList.equals(that.mediaList);

    }

    @Override
    public int hashCode() {
        // Folds in the same nine fields as equals, so equal tiles hash alike.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + imageList.hashCode();
        result = 31 * result + mediaList.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, type name, title, subtitle, start, end, duration, images and media, in that
        // order; the constructor below reads them back in the same order.
        dest.writeString(this.id);
        dest.writeString(this.type == null ? null : this.type.name());
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        // writeValue records a type tag along with the value, so a null Long or Integer reads back
        // as null rather than 0.
        dest.writeValue(this.startDate);
        dest.writeValue(this.endDate);
        dest.writeValue(this.duration);
        dest.writeList(this.imageList);
        dest.writeList(this.mediaList);
    }

    protected MobileTile(Parcel in) {
        this.id = in.readString();
        // A null string becomes a null type; any other string must match a ContentKind constant
        // name, or valueOf throws IllegalArgumentException.
        String tmpType = in.readString();
        this.type = tmpType == null ? null : ContentKind.valueOf(tmpType);
        this.title = in.readString();
        this.subtitle = in.readString();
        this.startDate = (Long) in.readValue(Long.class.getClassLoader());
        this.endDate = (Long) in.readValue(Long.class.getClassLoader());
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        // Appends into the final lists, which are still empty here because the field initialisers
        // run before this body.
        in.readList(this.imageList, Image.class.getClassLoader());
        in.readList(this.mediaList, Playback.class.getClassLoader());
    }

    /**
     * Factory that Android uses to recreate tiles and typed arrays of them from parcels.
     */
    public static final Parcelable.Creator<MobileTile> CREATOR = new Parcelable.Creator<MobileTile>() {
        @Override
        public MobileTile createFromParcel(Parcel source) {
            return new MobileTile(source);
        }

        @Override
        public MobileTile[] newArray(int size) {
            return new MobileTile[size];
        }
    };
}
