/*
 * Describes one category tile: a display name plus two id and HomeSection pairs, one for the
 * action and one for the preview. A builder fills a single instance, and the tile travels as a
 * Parcelable. The enum fields are parcelled as their constant names, so a null value survives the
 * round trip.
 */
package com.dalrera.android.tv.v2.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MobileCategoryTile implements Parcelable {

    public static class CategoryTileBuilder {

        /**
         * Each with-call sets one field on this instance; build() returns it with no checks, and
         * any field may stay null.
         */
        private MobileCategoryTile tile;

        protected CategoryTileBuilder() {
            this.tile = new MobileCategoryTile();
        }

        @NonNull
        public CategoryTileBuilder withActionType(@Nullable HomeSection actionType) {
            this.tile.actionType = actionType;
            return this;
        }

        @NonNull
        public CategoryTileBuilder withName(@Nullable String name) {
            this.tile.name = name;
            return this;
        }

        @NonNull
        public CategoryTileBuilder withPreviewId(@Nullable String previewId) {
            this.tile.previewId = previewId;
            return this;
        }

        @NonNull
        public CategoryTileBuilder withActionId(@Nullable String actionId) {
            this.tile.actionId = actionId;
            return this;
        }

        @NonNull
        public CategoryTileBuilder withPreviewType(@Nullable HomeSection previewType) {
            this.tile.previewType = previewType;
            return this;
        }

        @NonNull
        public MobileCategoryTile build() {
            return tile;
        }
    }

    public static CategoryTileBuilder builder() {
        return new CategoryTileBuilder();
    }

    private String actionId;

    private HomeSection actionType;

    private String name;

    private String previewId;

    private HomeSection previewType;

    /**
     * Private, so tiles come only from the builder or from the Parcel constructor.
     */
    private MobileCategoryTile() {
        // Default constructor private
    }

    @Nullable
    public String getActionId() {
        return actionId;
    }

    @Nullable
    public HomeSection getActionType() {
        return actionType;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getPreviewId() {
        return previewId;
    }

    @Nullable
    public HomeSection getPreviewType() {
        return previewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileCategoryTile that = (MobileCategoryTile) o;

        // Compares all five fields: the enums by identity and the strings with null handled.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (previewType != that.previewType) return false;
        if (previewId != null ? !previewId.equals(that.previewId) : that.previewId != null)
            return false;
        if (actionType != that.actionType) return false;
        return actionId != null ? actionId.equals(that.actionId) : that.actionId == null;

    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, in the same order; a tile whose fields are all null
        // hashes to 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (previewType != null ? previewType.hashCode() : 0);
        result = 31 * result + (previewId != null ? previewId.hashCode() : 0);
        result = 31 * result + (actionType != null ? actionType.hashCode() : 0);
        result = 31 * result + (actionId != null ? actionId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes name, previewType, previewId, actionType and actionId, in that order; each enum
        // goes out as name() or as a null string, so a null previewType is read back as null.
        dest.writeString(this.name);
        dest.writeString(this.previewType == null ? null : this.previewType.name());
        dest.writeString(this.previewId);
        dest.writeString(this.actionType == null ? null : this.actionType.name());
        dest.writeString(this.actionId);
    }

    protected MobileCategoryTile(Parcel in) {
        this.name = in.readString();
        // Reads in the order written; a null string becomes a null enum, and any other string goes
        // through HomeSection.valueOf, which throws IllegalArgumentException for a name that is
        // not a constant.
        String tmpPreviewType = in.readString();
        this.previewType = tmpPreviewType == null ? null : HomeSection.valueOf(tmpPreviewType);
        this.previewId = in.readString();
        String tmpActionType = in.readString();
        this.actionType = tmpActionType == null ? null : HomeSection.valueOf(tmpActionType);
        this.actionId = in.readString();
    }

    /**
     * Parcelable factory that Android uses to recreate tiles and typed arrays of them.
     */
    public static final Parcelable.Creator<MobileCategoryTile> CREATOR = new Parcelable.Creator<MobileCategoryTile>() {
        @Override
        public MobileCategoryTile createFromParcel(Parcel source) {
            return new MobileCategoryTile(source);
        }

        @Override
        public MobileCategoryTile[] newArray(int size) {
            return new MobileCategoryTile[size];
        }
    };
}
