/*
 * Holds the data for a sport home screen: an optional highlighted category index and a list of
 * MobileCategoryTile rails. It is assembled through Builder and passed between Android components
 * as a Parcelable. Instances come only from Builder or from CREATOR reading a Parcel, because the
 * no-arg constructor is private. writeToParcel and the Parcel constructor must handle the fields
 * in the same order.
 */
package com.dalrera.android.tv.v2.model.sport.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.MobileCategoryTile;

import java.util.ArrayList;
import java.util.List;

public class HomeContents implements Parcelable {

    public static Builder builder() {
        return new Builder();
    }

    public static final Creator<HomeContents> CREATOR = new Creator<HomeContents>() {
        @Override
        public HomeContents createFromParcel(Parcel source) {
            return new HomeContents(source);
        }

        @Override
        public HomeContents[] newArray(int size) {
            return new HomeContents[size];
        }
    };

    /**
     * Null means no index is set. writeValue and readValue carry a null through a Parcel
     * unchanged.
     */
    @Nullable
    private Integer highlightedCategoryIndex;

    @NonNull
    private List<MobileCategoryTile> railList = new ArrayList<>();

    private HomeContents() {
        super();
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: index first, then rails. Swapping
     * either side would misread the Parcel.
     */
    protected HomeContents(Parcel in) {
        this.highlightedCategoryIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.railList = in.createTypedArrayList(MobileCategoryTile.CREATOR);
    }

    @Nullable
    public Integer getHighlightedCategoryIndex() {
        return highlightedCategoryIndex;
    }

    @NonNull
    public List<MobileCategoryTile> getRailList() {
        return railList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeContents that = (HomeContents) o;

        if (highlightedCategoryIndex != null ? !highlightedCategoryIndex.equals(that.highlightedCategoryIndex) : that.highlightedCategoryIndex != null)
            return false;
        return railList.equals(that.railList);

    }

    @Override
    public int hashCode() {
        // Integer.hashCode is the value itself, and a null index counts as 0. With index 3 and an
        // empty rail list (hash 1), the result is 31*3+1 = 94.
        int result = highlightedCategoryIndex != null ? highlightedCategoryIndex.hashCode() : 0;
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
        dest.writeValue(this.highlightedCategoryIndex);
        dest.writeTypedList(this.railList);
    }

    public static class Builder {

        private HomeContents contents;

        protected Builder() {
            contents = new HomeContents();
        }

        @NonNull
        public Builder setHighlightedCategoryIndex(@Nullable Integer index) {
            contents.highlightedCategoryIndex = index;
            return this;
        }

        @NonNull
        public Builder setRailList(@NonNull List<MobileCategoryTile> railList) {
            contents.railList = railList;
            return this;
        }

        @NonNull
        public HomeContents build() {
            // Returns the same instance the setters changed, so a setter called after build also
            // changes the built object.
            return contents;
        }
    }
}
