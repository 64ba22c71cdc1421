/*
 * Holds the texts, banner, images, videos and two stream lists that make up one discover screen.
 * It is filled once through the nested Builder and then passed between Android components as a
 * Parcelable. Builder setters write straight into a single Discover instance, and build() hands
 * that same instance back. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order. equals and hashCode both cover every field, and a null text or banner equals
 * only null.
 */
package com.dalrera.android.tv.v2.model.sport.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.Playback;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover view layout datas object
 */
public class Discover implements Parcelable {

    /**
     * May stay null. It is parcelled with writeParcelable, so a missing banner comes back as null.
     */
    private DiscoverBanner banner;
    private String title;
    private String shortSynopsis;
    private String longSynopsis;
    private String actionButtonText;
    /**
     * Each list starts as an empty ArrayList, so its getter returns an empty list when the builder
     * never sets it. The Parcel constructor also relies on these lists existing so it can append
     * into them.
     */
    @NonNull
    private List<Image> imageList = new ArrayList<>();
    @NonNull
    private List<DiscoverVideo> videoList = new ArrayList<>();
    @NonNull
    private List<Playback> streamList = new ArrayList<>();
    @NonNull
    private List<Playback> portraitStreamList = new ArrayList<>();


    /**
     * Each call returns a builder that owns its own fresh Discover.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public DiscoverBanner getBanner() {
        return banner;
    }

    @Nullable
    public String getLongSynopsis() {
        return longSynopsis;
    }

    @Nullable
    public String getShortSynopsis() {
        return shortSynopsis;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getActionButtonText() {
        return actionButtonText;
    }

    @NonNull
    public List<DiscoverVideo> getVideoList() {
        return videoList;
    }

    @NonNull
    public List<Image> getImageList() {
        return imageList;
    }

    @NonNull
    public List<Playback> getStreamList() {
        return streamList;
    }

    @NonNull
    public List<Playback> getPortraitStreamList() {
        return portraitStreamList;
    }

    /**
     * Private, so instances come only from the Builder or from the Parcel constructor.
     */
    private Discover() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (obj == null || Discover.class != obj.getClass())
            return false;

        Discover other = (Discover) obj;

        // Each nullable field is compared null-safely: two nulls match, but null against a value
        // does not. Lists use List.equals, which compares elements pairwise in order, so the same
        // items in a different order make two objects unequal.
        if (banner != null ? !banner.equals(other.banner) : other.banner != null)
            return false;
        else if (title != null ? !title.equals(other.title) : other.title != null)
            return false;
        else if (shortSynopsis != null ? !shortSynopsis.equals(other.shortSynopsis) : other.shortSynopsis != null)
            return false;
        else if (longSynopsis != null ? !longSynopsis.equals(other.longSynopsis) : other.longSynopsis != null)
            return false;
        else if (actionButtonText != null ? !actionButtonText.equals(other.actionButtonText) : other.actionButtonText != null)
            return false;
        else if (!imageList.equals(other.imageList))
            return false;
        else if (!videoList.equals(other.videoList))
            return false;
        else if (!streamList.equals(other.streamList))
            return false;
        else
            return portraitStreamList.equals(other.portraitStreamList);
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals, in the same order, with factor 31, and a null field
        // adds 0. Objects that are equal therefore always get the same hash.
        int result = 0;
        result = 31 * result + (banner != null ? banner.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (shortSynopsis != null ? shortSynopsis.hashCode() : 0);
        result = 31 * result + (longSynopsis != null ? longSynopsis.hashCode() : 0);
        result = 31 * result + (actionButtonText != null ? actionButtonText.hashCode() : 0);
        result = 31 * result + imageList.hashCode();
        result = 31 * result + videoList.hashCode();
        result = 31 * result + streamList.hashCode();
        result = 31 * result + portraitStreamList.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Falls back to Object.toString, which gives the class name and hash but no field values.
        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in this exact sequence, which differs from declaration order. The Parcel
        // constructor reads them back positionally, so reordering or adding a field on one side
        // only misaligns every later read.
        dest.writeString(this.title);
        dest.writeString(this.shortSynopsis);
        dest.writeString(this.longSynopsis);
        dest.writeParcelable(this.banner, flags);
        // Parcel.writeList writes each element by value, so every element must be a type that
        // Parcel can write.
        dest.writeList(this.videoList);
        dest.writeList(this.imageList);
        dest.writeList(this.streamList);
        dest.writeList(this.portraitStreamList);
        dest.writeString(this.actionButtonText);
    }

    /**
     * The list fields are already empty ArrayLists here, because field initializers run before
     * this body. readList appends into them.
     */
    protected Discover(Parcel in) {
        this.title = in.readString();
        this.shortSynopsis = in.readString();
        this.longSynopsis = in.readString();
        // Uses the DiscoverBanner class loader so the banner's CREATOR can be found when it is
        // unparcelled.
        this.banner = (DiscoverBanner) in.readParcelable(DiscoverBanner.class.getClassLoader());
        in.readList(this.videoList, DiscoverVideo.class.getClassLoader());
        in.readList(this.imageList, Image.class.getClassLoader());
        in.readList(this.streamList, Playback.class.getClassLoader());
        in.readList(this.portraitStreamList, Playback.class.getClassLoader());
        this.actionButtonText = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild a Discover from a Parcel or to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<Discover> CREATOR = new Parcelable.Creator<Discover>() {
        @Override
        public Discover createFromParcel(Parcel source) {
            return new Discover(source);
        }

        @Override
        public Discover[] newArray(int size) {
            return new Discover[size];
        }
    };


    public static class Builder {

        /**
         * The one Discover this builder fills. It is not copied on build().
         */
        private Discover discover = new Discover();

        protected Builder() {
        }

        @NonNull
        public Builder setBanner(@Nullable DiscoverBanner banner) {
            discover.banner = banner;
            return this;
        }

        @NonNull
        public Builder setTitle(@Nullable String title) {
            discover.title = title;
            return this;
        }

        @NonNull
        public Builder setShortSynopsis(@Nullable String shortSynopsis) {
            discover.shortSynopsis = shortSynopsis;
            return this;
        }

        @NonNull
        public Builder setLongSynopsis(@Nullable String longSynopsis) {
            discover.longSynopsis = longSynopsis;
            return this;
        }

        @NonNull
        public Builder setActionButtonText(@Nullable String actionButtonText) {
            discover.actionButtonText = actionButtonText;
            return this;
        }

        @NonNull
        public Builder setVideoList(@NonNull List<DiscoverVideo> videoList) {
            // Stores the caller's list itself, so later changes the caller makes to that list show
            // up in the built Discover. The other list setters do the same.
            discover.videoList = videoList;
            return this;
        }

        @NonNull
        public Builder setImageList(@NonNull List<Image> imageList) {
            discover.imageList = imageList;
            return this;
        }

        @NonNull
        public Builder setStreamList(@NonNull List<Playback> streamList) {
            discover.streamList = streamList;
            return this;
        }

        @NonNull
        public Builder setPortraitStreamList(@NonNull List<Playback> portraitStreamList) {
            discover.portraitStreamList = portraitStreamList;
            return this;
        }

        @NonNull
        public Discover build() {
            // Returns the same instance on every call, so setter calls made after build() still
            // change an object already handed out.
            return discover;
        }
    }
}
