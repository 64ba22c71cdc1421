/*
 * Parcelable value pairing an optional animation tile with a non-null list of rail tiles, compared
 * by both fields in equals and hashCode. The no-arg constructor is private, so new instances come
 * from Builder or from the Parcel constructor. Parceling writes the animation and then the list,
 * and the Parcel constructor reads them back in that same order.
 */
package com.dalrera.android.tv.v2.model.replay;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.MobileCategoryTile;

import java.util.ArrayList;
import java.util.List;

public class ReplayHomeContents implements Parcelable {

    @Nullable
    private MobileCategoryTile animation;

    @NonNull
    private List<MobileCategoryTile> railList = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public MobileCategoryTile getAnimation() {
        return animation;
    }

    @NonNull
    public List<MobileCategoryTile> getRailList() {
        return railList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // Exact class comparison, so a subclass instance never equals a ReplayHomeContents, even
        // with the same fields.
        Class clazz = o.getClass();
        if (ReplayHomeContents.class != clazz) return false;

        ReplayHomeContents that = (ReplayHomeContents) o;
        if (animation != null ? !animation.equals(that.animation) : that.animation != null)
            return false;
        return railList.equals(that.railList);
    }

    @Override
    public int hashCode() {
        int result = animation != null ? animation.hashCode() : 0;
        result = 31 * result + railList.hashCode();
        return result;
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
        // Field order here must match the Parcel constructor: the animation first via writeValue,
        // then the list.
        dest.writeValue(this.animation);
        dest.writeList(this.railList);
    }

    private ReplayHomeContents() {
    }

    protected ReplayHomeContents(Parcel in) {
        this.animation = (MobileCategoryTile) in.readValue(MobileCategoryTile.class.getClassLoader());
        // readList appends into the list the field initializer already created, so railList is
        // non-null after unparceling.
        in.readList(this.railList, MobileCategoryTile.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReplayHomeContents> CREATOR = new Parcelable.Creator<ReplayHomeContents>() {
        @Override
        public ReplayHomeContents createFromParcel(Parcel source) {
            return new ReplayHomeContents(source);
        }

        @Override
        public ReplayHomeContents[] newArray(int size) {
            return new ReplayHomeContents[size];
        }
    };

    public static class Builder {

        /**
         * The builder edits one instance and build returns it without copying, so setters called
         * after build change the object already handed out.
         */
        private ReplayHomeContents contents = new ReplayHomeContents();

        protected Builder() {
        }

        @NonNull
        public Builder setAnimation(@Nullable MobileCategoryTile animation) {
            this.contents.animation = animation;
            return this;
        }

        @NonNull
        public Builder setRailList(@NonNull List<MobileCategoryTile> railList) {
            // Stores the caller's list itself, so later changes to that list show through
            // getRailList and equals.
            this.contents.railList = railList;
            return this;
        }

        @NonNull
        public ReplayHomeContents build() {
            return this.contents;
        }
    }
}
