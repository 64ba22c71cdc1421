/*
 * Holds the five optional sections of a home screen model and carries them between Android
 * components as a Parcelable. Instances come only from the nested builder, which fills one private
 * instance section by section, or from CREATOR, which rebuilds one from what writeToParcel wrote.
 * Equality and hashing use all five sections, with a missing section counting as a value.
 */
package com.dalrera.android.tv.v2.model.sport.prospect;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HomeData implements Parcelable {

    @Nullable
    private HomeGeneral mHomeGeneral;

    @Nullable
    private HomeLame1 mHomeLame1;

    /**
     * Same type as mHomeLame3, so only the setter, getter and parcel position keep the two apart;
     * swapping any of them moves data between the two sections without a type error.
     */
    @Nullable
    private HomeLameWithLogos mHomeLame2;

    @Nullable
    private HomeLameWithLogos mHomeLame3;

    @Nullable
    private HomeLame4 mHomeLame4;

    /**
     * Private, so outside code gets instances only through newBuilder or CREATOR; the nested
     * builder can still call it because it is declared inside this class.
     */
    private HomeData() {
        // Default private constructor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public HomeGeneral getHomeGeneral() {
        return mHomeGeneral;
    }

    @Nullable
    public HomeLame1 getHomeLame1() {
        return mHomeLame1;
    }

    @Nullable
    public HomeLameWithLogos getHomeLame2() {
        return mHomeLame2;
    }

    @Nullable
    public HomeLameWithLogos getHomeLame3() {
        return mHomeLame3;
    }

    @Nullable
    public HomeLame4 getHomeLame4() {
        return mHomeLame4;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an object of a subclass never
        // equals a plain HomeData.
        if (o == null || getClass() != o.getClass()) return false;

        HomeData homeData = (HomeData) o;

        if (mHomeGeneral != null ? !mHomeGeneral.equals(homeData.mHomeGeneral) : homeData.mHomeGeneral != null)
            return false;
        if (mHomeLame1 != null ? !mHomeLame1.equals(homeData.mHomeLame1) : homeData.mHomeLame1 != null)
            return false;
        if (mHomeLame2 != null ? !mHomeLame2.equals(homeData.mHomeLame2) : homeData.mHomeLame2 != null)
            return false;
        if (mHomeLame3 != null ? !mHomeLame3.equals(homeData.mHomeLame3) : homeData.mHomeLame3 != null)
            return false;
        return mHomeLame4 != null ? mHomeLame4.equals(homeData.mHomeLame4) : homeData.mHomeLame4 == null;

    }

    @Override
    public int hashCode() {
        // Folds the five section hashes in field order with multiplier 31, and a null section adds
        // 0; for example, if only mHomeGeneral is set with hash g, the result is g * 923521 (31 to
        // the fourth), wrapping on int overflow.
        int result = mHomeGeneral != null ? mHomeGeneral.hashCode() : 0;
        result = 31 * result + (mHomeLame1 != null ? mHomeLame1.hashCode() : 0);
        result = 31 * result + (mHomeLame2 != null ? mHomeLame2.hashCode() : 0);
        result = 31 * result + (mHomeLame3 != null ? mHomeLame3.hashCode() : 0);
        result = 31 * result + (mHomeLame4 != null ? mHomeLame4.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each section and a null tag for a missing one, so
        // nulls come back as nulls; these five writes must keep the order of the five reads below.
        dest.writeValue(this.mHomeGeneral);
        dest.writeValue(this.mHomeLame1);
        dest.writeValue(this.mHomeLame2);
        dest.writeValue(this.mHomeLame3);
        dest.writeValue(this.mHomeLame4);
    }

    protected HomeData(Parcel in) {
        // Reads in write order; each section class's loader lets readValue resolve the Parcelable
        // class it finds, and the cast relies on that order putting the right type in each slot.
        this.mHomeGeneral = (HomeGeneral) in.readValue(HomeGeneral.class.getClassLoader());
        this.mHomeLame1 = (HomeLame1) in.readValue(HomeLame1.class.getClassLoader());
        this.mHomeLame2 = (HomeLameWithLogos) in.readValue(HomeLameWithLogos.class.getClassLoader());
        this.mHomeLame3 = (HomeLameWithLogos) in.readValue(HomeLameWithLogos.class.getClassLoader());
        this.mHomeLame4 = (HomeLame4) in.readValue(HomeLame4.class.getClassLoader());
    }

    public static final Parcelable.Creator<HomeData> CREATOR = new Parcelable.Creator<HomeData>() {
        @Override
        public HomeData createFromParcel(Parcel source) {
            return new HomeData(source);
        }

        @Override
        public HomeData[] newArray(int size) {
            return new HomeData[size];
        }
    };

    public static HomeDataBuilder newBuilder() {
        return new HomeDataBuilder();
    }

    /**
     * Unset sections stay null in the built object.
     */
    public static class HomeDataBuilder {

        protected HomeDataBuilder() {
            // Default protected constructor
        }

        /**
         * Created once per builder; build hands back this same object each time, so setter calls
         * made after build change the HomeData already returned.
         */
        private HomeData data = new HomeData();

        @NonNull
        public HomeDataBuilder setHomeGeneral(@Nullable HomeGeneral homeGeneral) {
            data.mHomeGeneral = homeGeneral;
            return this;
        }

        @NonNull
        public HomeDataBuilder setHomeLame1(@Nullable HomeLame1 homeLame1) {
            data.mHomeLame1 = homeLame1;
            return this;
        }

        @NonNull
        public HomeDataBuilder setHomeLame2(@Nullable HomeLameWithLogos homeLame2) {
            data.mHomeLame2 = homeLame2;
            return this;
        }

        @NonNull
        public HomeDataBuilder setHomeLame3(@Nullable HomeLameWithLogos homeLame3) {
            data.mHomeLame3 = homeLame3;
            return this;
        }

        @NonNull
        public HomeDataBuilder setHomeLame4(@Nullable HomeLame4 homeLame4) {
            data.mHomeLame4 = homeLame4;
            return this;
        }

        @NonNull
        public HomeData build() {
            return data;
        }
    }
}
