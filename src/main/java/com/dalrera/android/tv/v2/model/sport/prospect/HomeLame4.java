/*
 * Holds the fourth home section, made of a logo address, a title, a label, an integer price, a
 * price label, a background image address, a frequency label and a binding label, and carries it
 * between Android components as a Parcelable. Instances come from the nested builder, which fills
 * one private instance, or from CREATOR, which reads back what writeToParcel wrote. Every field
 * may be null, and equals, hashCode and both parcel methods handle all eight fields in declaration
 * order.
 */
package com.dalrera.android.tv.v2.model.sport.prospect;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HomeLame4 implements Parcelable {

    @Nullable
    private String logoUrl;

    @Nullable
    private String title;

    @Nullable
    private String label;

    /**
     * A boxed Integer, so an absent price stays null instead of reading as 0; it is kept separate
     * from priceLabel, and neither is derived from the other here.
     */
    @Nullable
    private Integer priceInCentimes;

    @Nullable
    private String priceLabel;

    @Nullable
    private String backgroundImageUrl;

    @Nullable
    private String frequencyLabel;

    @Nullable
    private String bindingLabel;

    /**
     * Private, so outside code cannot make an empty instance except through newBuilder.
     */
    private HomeLame4() {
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
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public Integer getPriceInCentimes() {
        return priceInCentimes;
    }

    @Nullable
    public String getPriceLabel() {
        return priceLabel;
    }

    @Nullable
    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    @Nullable
    public String getFrequencyLabel() {
        return frequencyLabel;
    }

    @Nullable
    public String getBindingLabel() {
        return bindingLabel;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass keeps a subclass object from comparing equal to a plain HomeLame4, so the
        // check gives the same answer in both directions.
        if (o == null || getClass() != o.getClass()) return false;

        HomeLame4 homeLame4 = (HomeLame4) o;

        if (logoUrl != null ? !logoUrl.equals(homeLame4.logoUrl) : homeLame4.logoUrl != null)
            return false;
        if (title != null ? !title.equals(homeLame4.title) : homeLame4.title != null) return false;
        if (label != null ? !label.equals(homeLame4.label) : homeLame4.label != null) return false;
        // Integer.equals compares the numeric value, so two separately boxed prices of the same
        // amount are equal, while a null price only equals another null price.
        if (priceInCentimes != null ? !priceInCentimes.equals(homeLame4.priceInCentimes) : homeLame4.priceInCentimes != null)
            return false;
        if (priceLabel != null ? !priceLabel.equals(homeLame4.priceLabel) : homeLame4.priceLabel != null)
            return false;
        if (backgroundImageUrl != null ? !backgroundImageUrl.equals(homeLame4.backgroundImageUrl) : homeLame4.backgroundImageUrl != null)
            return false;
        if (frequencyLabel != null ? !frequencyLabel.equals(homeLame4.frequencyLabel) : homeLame4.frequencyLabel != null)
            return false;
        return bindingLabel != null ? bindingLabel.equals(homeLame4.bindingLabel) : homeLame4.bindingLabel == null;

    }

    @Override
    public int hashCode() {
        // Folds the eight field hashes in declaration order with multiplier 31, and a null adds 0;
        // with only title set, hash t, the result is t * 887503681 (31 to the sixth), and
        // Integer's hash is the price value itself, so an object holding only a price p hashes to
        // p * 31 * 31 * 31 * 31 = p * 923521, with int overflow wrapping.
        int result = logoUrl != null ? logoUrl.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (priceInCentimes != null ? priceInCentimes.hashCode() : 0);
        result = 31 * result + (priceLabel != null ? priceLabel.hashCode() : 0);
        result = 31 * result + (backgroundImageUrl != null ? backgroundImageUrl.hashCode() : 0);
        result = 31 * result + (frequencyLabel != null ? frequencyLabel.hashCode() : 0);
        result = 31 * result + (bindingLabel != null ? bindingLabel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the parcel constructor: three strings, the
        // tagged price, then four strings; moving any field on one side only shifts every later
        // value.
        dest.writeString(this.logoUrl);
        dest.writeString(this.title);
        dest.writeString(this.label);
        // writeValue rather than writeInt, because writeValue writes a type tag and can store
        // null, which a primitive int cannot.
        dest.writeValue(this.priceInCentimes);
        dest.writeString(this.priceLabel);
        dest.writeString(this.backgroundImageUrl);
        dest.writeString(this.frequencyLabel);
        dest.writeString(this.bindingLabel);
    }

    protected HomeLame4(Parcel in) {
        this.logoUrl = in.readString();
        this.title = in.readString();
        this.label = in.readString();
        // readValue gives back a boxed Integer, or null when a null tag was written, so the cast
        // keeps a missing price as null.
        this.priceInCentimes = (Integer) in.readValue(Integer.class.getClassLoader());
        this.priceLabel = in.readString();
        this.backgroundImageUrl = in.readString();
        this.frequencyLabel = in.readString();
        this.bindingLabel = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an instance; newArray only returns an array of the
     * given size filled with nulls.
     */
    public static final Parcelable.Creator<HomeLame4> CREATOR = new Parcelable.Creator<HomeLame4>() {
        @Override
        public HomeLame4 createFromParcel(Parcel source) {
            return new HomeLame4(source);
        }

        @Override
        public HomeLame4[] newArray(int size) {
            return new HomeLame4[size];
        }
    };

    public static HomeLame4Builder newBuilder() {
        return new HomeLame4Builder();
    }

    public static class HomeLame4Builder {
        /**
         * Created once per builder and filled by every setter; build returns this same object
         * without copying, so calls after build change the instance already returned.
         */
        private HomeLame4 lame = new HomeLame4();

        protected HomeLame4Builder() {
            // Default protected constructor
        }

        @NonNull
        public HomeLame4Builder setLogoUrl(@Nullable String logoUrl) {
            lame.logoUrl = logoUrl;
            return this;
        }

        @NonNull
        public HomeLame4Builder setTitle(@Nullable String title) {
            lame.title = title;
            return this;
        }

        @NonNull
        public HomeLame4Builder setLabel(@Nullable String label) {
            lame.label = label;
            return this;
        }

        /**
         * Stores the value unchanged; there is no check on its range or sign here.
         */
        @NonNull
        public HomeLame4Builder setPriceInCentimes(@Nullable Integer priceInCentimes) {
            lame.priceInCentimes = priceInCentimes;
            return this;
        }

        @NonNull
        public HomeLame4Builder setPriceLabel(@Nullable String priceLabel) {
            lame.priceLabel = priceLabel;
            return this;
        }

        @NonNull
        public HomeLame4Builder setBackgroundImageUrl(@Nullable String backgroundImageUrl) {
            lame.backgroundImageUrl = backgroundImageUrl;
            return this;
        }

        @NonNull
        public HomeLame4Builder setFrequencyLabel(@Nullable String frequencyLabel) {
            lame.frequencyLabel = frequencyLabel;
            return this;
        }

        @NonNull
        public HomeLame4Builder setBindingLabel(@Nullable String bindingLabel) {
            lame.bindingLabel = bindingLabel;
            return this;
        }

        @NonNull
        public HomeLame4 build() {
            return lame;
        }
    }
}
