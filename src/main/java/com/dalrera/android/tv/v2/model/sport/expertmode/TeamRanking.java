/*
 * Parcelable with no state of its own: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so a round trip gives a fresh instance. Any field added must be written and read
 * in the same order, and newArray only allocates empty slots.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One team's row in a group ranking, read back with CREATOR.
 */
public class TeamRanking implements Parcelable {

    public TeamRanking() {
    }

    protected TeamRanking(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TeamRanking> CREATOR = new Creator<TeamRanking>() {
        @Override
        public TeamRanking createFromParcel(Parcel in) {
            return new TeamRanking(in);
        }

        @Override
        public TeamRanking[] newArray(int size) {
            return new TeamRanking[size];
        }
    };
}
