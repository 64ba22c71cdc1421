/*
 * Pairs a home Team and an away Team for one match, and either may be null. Instances pass between
 * components as Parcelables, and a Builder fills a single held instance. equals treats two null
 * teams as equal, and hashCode combines the two team hashes.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Line up for a given match
 *
 */
public class LineUp implements Parcelable {
    @Nullable
    private Team homeTeam;
    @Nullable
    private Team awayTeam;

    public LineUp() {
    }

    @Nullable
    public Team getHomeTeam() {
        return homeTeam;
    }

    @Nullable
    public Team getAwayTeam() {
        return awayTeam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LineUp lineUp = (LineUp) o;

        if (homeTeam != null ? !homeTeam.equals(lineUp.homeTeam) : lineUp.homeTeam != null)
            return false;
        return awayTeam != null ? awayTeam.equals(lineUp.awayTeam) : lineUp.awayTeam == null;

    }

    @Override
    public int hashCode() {
        int result = homeTeam != null ? homeTeam.hashCode() : 0;
        // Example: a home hash of 5 and an away hash of 7 give 31 * 5 + 7 = 162. A missing team
        // counts as 0.
        result = 31 * result + (awayTeam != null ? awayTeam.hashCode() : 0);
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
        // The home team is written first and must be read first. Both slots hold the same type, so
        // only their position tells them apart.
        dest.writeParcelable(this.homeTeam, flags);
        dest.writeParcelable(this.awayTeam, flags);
    }

    protected LineUp(Parcel in) {
        // readParcelable rebuilds each team from the class name that writeParcelable stored, using
        // Team's class loader, and returns null when a null team was written.
        this.homeTeam = in.readParcelable(Team.class.getClassLoader());
        this.awayTeam = in.readParcelable(Team.class.getClassLoader());
    }

    public static final Creator<LineUp> CREATOR = new Creator<LineUp>() {
        @Override
        public LineUp createFromParcel(Parcel source) {
            return new LineUp(source);
        }

        @Override
        public LineUp[] newArray(int size) {
            return new LineUp[size];
        }
    };

    /**
     * Line up Builder class
     */
    public static class Builder {

        /**
         * The single instance that every setter writes into and that build returns.
         */
        private LineUp lineUp = new LineUp();

        protected Builder() {
        }

        @NonNull
        public Builder setHomeTeam(@Nullable Team homeTeam) {
            lineUp.homeTeam = homeTeam;
            return this;
        }

        @NonNull
        public Builder setAwayTeam(@Nullable Team awayTeam) {
            lineUp.awayTeam = awayTeam;
            return this;
        }

        @NonNull
        public LineUp build() {
            // Returns the held instance itself, and the builder keeps its reference, so later
            // setter calls still change it.
            return lineUp;
        }

    }

    public static Builder newBuilder() {
        return new Builder();
    }

}
