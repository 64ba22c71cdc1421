/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so a parcel round trip gives a fresh empty instance and takes no bytes from the
 * enclosing parcel.
 */
package com.dalrera.android.tv.v2.model.sport.prospect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Second and third home sections of HomeData, carried inside its parcel.
 */
public class HomeLameWithLogos implements Parcelable {

    public HomeLameWithLogos() {
    }

    protected HomeLameWithLogos(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this field, so it must stay public, static, final and
     * named CREATOR.
     */
    public static final Creator<HomeLameWithLogos> CREATOR = new Creator<HomeLameWithLogos>() {
        @Override
        public HomeLameWithLogos createFromParcel(Parcel in) {
            return new HomeLameWithLogos(in);
        }

        @Override
        public HomeLameWithLogos[] newArray(int size) {
            return new HomeLameWithLogos[size];
        }
    };
}
