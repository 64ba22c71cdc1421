/*
 * Parcelable shell with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing. Any field added must be written and read in the same order in both, or CREATOR will
 * read misaligned data.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stage of a competition ranking, read back with CREATOR.
 */
public class Stage implements Parcelable {

    public Stage() {
    }

    protected Stage(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stage> CREATOR = new Creator<Stage>() {
        @Override
        public Stage createFromParcel(Parcel in) {
            return new Stage(in);
        }

        @Override
        public Stage[] newArray(int size) {
            return new Stage[size];
        }
    };
}
