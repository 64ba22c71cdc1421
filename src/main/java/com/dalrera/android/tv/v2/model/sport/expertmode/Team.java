/*
 * Parcelable with no state of its own: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so a round trip gives a fresh Team. Any field added must be written and read in
 * the same order in both.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Team of a match or line-up, carried inside Match and LineUp parcels.
 */
public class Team implements Parcelable {

    public Team() {
    }

    protected Team(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
