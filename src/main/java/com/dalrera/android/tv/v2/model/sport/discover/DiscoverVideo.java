/*
 * Describes one video entry on a discover screen. It reuses the id, title, subtitle, images and
 * duration fields inherited from Content and adds a nullable ContentKind and a list of Playback
 * streams. Instances come from the nested Builder or from a Parcel. The Builder converts a
 * duration given in seconds to milliseconds and copies stream entries into the object's own final
 * list. getTitle returns an empty string when no title is set, and getContentType always reports
 * UNKNOWN.
 */
package com.dalrera.android.tv.v2.model.sport.discover;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.ContentKind;
import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.content.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover video provided by {@link Discover#getVideoList()}
 */
public class DiscoverVideo extends Content implements Parcelable {

    @Nullable
    private ContentKind mobileTileType;

    /**
     * Final and created up front, so its contents are replaced in place by the builder and filled
     * in place by readList, never swapped for another list.
     */
    @NonNull
    private final List<Playback> streamList = new ArrayList<>();

    public static DiscoverVideo.Builder builder() {
        return new DiscoverVideo.Builder();
    }

    /**
     * Returns the ContentKind stored by setMobileTileType, or null if none was set.
     */
    @Nullable
    public ContentKind getDefaultImage() {
        return mobileTileType;
    }

    /**
     * Returns the object's own stream list itself, so changes made through it alter this video.
     */
    @NonNull
    public List<Playback> getDefaultProviderImage() {
        return streamList;
    }

    public void setMobileTileType(@Nullable ContentKind mobileTileType) {
        this.mobileTileType = mobileTileType;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.UNKNOWN;
    }

    private DiscoverVideo() {
    }

    @Override
    public boolean equals(Object obj) {
        // Content.equals must agree first, then the stream lists must be equal element by element
        // in order. mobileTileType takes no part in equality.
        if (this == obj)
            return true;
        else if (obj == null || DiscoverVideo.class != obj.getClass())
            return false;
        else if (!super.equals(obj))
            return false;

        DiscoverVideo other = (DiscoverVideo) obj;

        return streamList.equals(other.streamList);
    }

    @Override
    public String getTitle() {
        // Returns an empty string instead of null when no title was set.
        if (title != null) {
            return super.getTitle();
        } else {
            return "";
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the stream list. Videos that are equal always have equal stream lists, so
        // they still get the same hash.
        return streamList.hashCode();
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // The enum is written by its name(), and a missing kind is written as a null string.
        dest.writeString(this.mobileTileType == null ? null : this.mobileTileType.name());
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeList(this.images);
        dest.writeLong(this.durationMs);
        dest.writeList(this.streamList);
    }

    protected DiscoverVideo(Parcel in) {
        this.id = in.readString();
        String tmpMobileTileType = in.readString();
        // ContentKind.valueOf throws IllegalArgumentException if the stored name no longer matches
        // any constant.
        this.mobileTileType = tmpMobileTileType == null ? null : ContentKind.valueOf(tmpMobileTileType);
        this.title = in.readString();
        this.subtitle = in.readString();
        // images needs a fresh list before readList, because readList appends into an existing
        // list. streamList already exists as a final field.
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
        this.durationMs = in.readLong();
        in.readList(this.streamList, Playback.class.getClassLoader());
    }

    public static final Parcelable.Creator<DiscoverVideo> CREATOR = new Parcelable.Creator<DiscoverVideo>() {
        @Override
        public DiscoverVideo createFromParcel(Parcel source) {
            return new DiscoverVideo(source);
        }

        @Override
        public DiscoverVideo[] newArray(int size) {
            return new DiscoverVideo[size];
        }
    };


    public static class Builder {

        private DiscoverVideo video = new DiscoverVideo();

        protected Builder() {
        }

        public DiscoverVideo.Builder setId(@Nullable String id) {
            video.id = id;
            return this;
        }

        public DiscoverVideo.Builder setTitle(@Nullable String title) {
            video.title = title;
            return this;
        }

        public DiscoverVideo.Builder setSubtitle(@Nullable String subTitle) {
            video.subtitle = subTitle;
            return this;
        }

        public DiscoverVideo.Builder setMobileTileType(@Nullable ContentKind kind) {
            video.mobileTileType = kind;
            return this;
        }

        // the given duration is in seconds and stored in milliseconds
        public DiscoverVideo.Builder setDurationMs(long seconds) {
            // For example, 90 seconds is stored as 90000 milliseconds.
            video.durationMs = seconds * 1000L;
            return this;
        }

        public DiscoverVideo.Builder setImages(@NonNull List<Image> images) {
            // Stores the caller's list itself, unlike setStreamList below.
            video.images = images;
            return this;
        }

        public Builder setStreamList(@NonNull List<Playback> list) {
            // Clearing and then adding copies the elements, so later changes to the caller's list
            // do not reach this video.
            video.streamList.clear();
            video.streamList.addAll(list);
            return this;
        }

        public DiscoverVideo build() {
            return video;
        }
    }
}
