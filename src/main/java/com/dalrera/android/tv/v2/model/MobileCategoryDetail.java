/*
 * Describes one category screen: its id, name, description, images, sub-category tiles and product
 * tiles. A builder fills a single instance and returns it, and the object moves between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the six fields
 * in the same order, since the parcel carries no field names. Equality and hash cover all six
 * fields.
 */
package com.dalrera.android.tv.v2.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MobileCategoryDetail implements Parcelable {

    public static class CategoryDetailBuilder {

        /**
         * The single instance that each with-call writes into and build() returns unchanged.
         */
        private MobileCategoryDetail detail;

        protected CategoryDetailBuilder() {
            this.detail = new MobileCategoryDetail();
        }

        @NonNull
        public CategoryDetailBuilder withDescription(@Nullable String description) {
            this.detail.description = description;
            return this;

        }

        @NonNull
        public CategoryDetailBuilder withId(@Nullable String id) {
            this.detail.id = id;
            return this;

        }

        @NonNull
        public CategoryDetailBuilder withName(@Nullable String name) {
            this.detail.name = name;
            return this;

        }

        @NonNull
        public CategoryDetailBuilder withImages(@NonNull List<Image> imageList) {
            // Stores the given list by reference, so later changes the caller makes to it show
            // through the built detail; withProducts and withSubCategories work the same way.
            this.detail.imageList = imageList;
            return this;

        }

        @NonNull
        public CategoryDetailBuilder withProducts(@NonNull List<MobileTile> productList) {
            this.detail.productList = productList;
            return this;

        }

        @NonNull
        public CategoryDetailBuilder withSubCategories(@NonNull List<MobileCategoryTile> subCategoryList) {
            this.detail.subCategoryList = subCategoryList;
            return this;

        }

        @NonNull
        public MobileCategoryDetail build() {
            return detail;

        }
    }

    public static CategoryDetailBuilder builder() {
        return new CategoryDetailBuilder();
    }

    private String id;

    private String name;

    private String description;

    /**
     * The three lists start empty, so their getters return an empty list when the builder leaves
     * them unset.
     */
    private List<Image> imageList = new ArrayList<>();

    private List<MobileCategoryTile> subCategoryList = new ArrayList<>();

    private List<MobileTile> productList = new ArrayList<>();

    /**
     * Private, so instances come only from the builder or from a parcel.
     */
    private MobileCategoryDetail() {
        // Default constructor private
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NonNull
    public List<Image> getImageList() {
        return imageList;
    }

    @NonNull
    public List<MobileCategoryTile> getSubCategoryList() {
        return subCategoryList;
    }

    @NonNull
    public List<MobileTile> getProductList() {
        return productList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileCategoryDetail that = (MobileCategoryDetail) o;

        // Compares the three strings with null handled, then compares the lists element by element
        // in order, so the same tiles in a different order are not equal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (!imageList.equals(that.imageList)) return false;
        if (!subCategoryList.equals(that.subCategoryList)) return false;
        return productList.equals(that.productList);

    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal details hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + imageList.hashCode();
        result = 31 * result + subCategoryList.hashCode();
        result = 31 * result + productList.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name, description, images, sub-categories and products, in that order; the
        // Parcel constructor reads them back in the same order.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeList(this.imageList);
        dest.writeList(this.subCategoryList);
        dest.writeList(this.productList);
    }

    /**
     * readList appends into the empty lists created by the field initialisers and uses each
     * element type's class loader to resolve the element classes.
     */
    protected MobileCategoryDetail(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.imageList, Image.class.getClassLoader());
        in.readList(this.subCategoryList, MobileCategoryTile.class.getClassLoader());
        in.readList(this.productList, MobileTile.class.getClassLoader());
    }

    /**
     * Lets Android rebuild instances from a parcel and allocate typed arrays of them.
     */
    public static final Parcelable.Creator<MobileCategoryDetail> CREATOR = new Parcelable.Creator<MobileCategoryDetail>() {
        @Override
        public MobileCategoryDetail createFromParcel(Parcel source) {
            return new MobileCategoryDetail(source);
        }

        @Override
        public MobileCategoryDetail[] newArray(int size) {
            return new MobileCategoryDetail[size];
        }
    };
}
