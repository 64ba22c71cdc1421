/*
 * Holds five optional integer scores for one team, filled through a fluent Builder and passed
 * between Android components as a Parcelable. Any score may stay null, and equals and hashCode
 * treat null as a value of its own. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TeamScore implements Parcelable {

    @Nullable
    private Integer totalScore;
    @Nullable
    private Integer extensionScore;
    @Nullable
    private Integer fullScore;
    @Nullable
    private Integer penaltyScore;
    @Nullable
    private Integer aggregateScore;

    /**
     * Leaves every score null, the state the Builder starts from.
     */
    public TeamScore() {};

    @Nullable
    public Integer getFullScore() {
        return fullScore;
    }

    @Nullable
    public Integer getExtensionScore() {
        return extensionScore;
    }

    @Nullable
    public Integer getPenaltyScore() {
        return penaltyScore;
    }

    @Nullable
    public Integer getTotalScore() {
        return totalScore;
    }

    @Nullable
    public Integer getAggregateScore() {
        return aggregateScore;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares getClass rather than using instanceof, a subclass instance never
        // equals a plain TeamScore, even when the scores match.
        if (o == null || getClass() != o.getClass()) return false;

        TeamScore teamScore = (TeamScore) o;

        // Two nulls count as equal, while null against any number counts as unequal, so an unset
        // score differs from a score of 0.
        if (extensionScore != null ? !extensionScore.equals(teamScore.extensionScore) : teamScore.extensionScore != null)
            return false;
        if (penaltyScore != null ? !penaltyScore.equals(teamScore.penaltyScore) : teamScore.penaltyScore != null)
            return false;
        if (totalScore != null ? !totalScore.equals(teamScore.totalScore) : teamScore.totalScore != null)
            return false;
        if (fullScore != null ? !fullScore.equals(teamScore.fullScore) : teamScore.fullScore != null)
            return false;
        return aggregateScore != null ? aggregateScore.equals(teamScore.aggregateScore) : teamScore.aggregateScore == null;

    }

    @Override
    public int hashCode() {
        // Folds the five fields with multiplier 31, with null counting as 0. For example,
        // totalScore 2 with the rest null gives 2, 62, 1922, 59582 and then 1847042.
        int result = totalScore != null ? totalScore.hashCode() : 0;
        result = 31 * result + (extensionScore != null ? extensionScore.hashCode() : 0);
        result = 31 * result + (fullScore != null ? fullScore.hashCode() : 0);
        result = 31 * result + (penaltyScore != null ? penaltyScore.hashCode() : 0);
        result = 31 * result + (aggregateScore != null ? aggregateScore.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns Object's class-name-and-hash form, so logs show no score values.
        return super.toString();
    }

    /**
     * Must read the same five values in the same order as writeToParcel, because swapping two
     * lines would silently swap those scores. readValue brings back null wherever null was
     * written.
     */
    protected TeamScore(Parcel in) {
        extensionScore = (Integer) in.readValue(Integer.class.getClassLoader());
        penaltyScore = (Integer) in.readValue(Integer.class.getClassLoader());
        totalScore = (Integer) in.readValue(Integer.class.getClassLoader());
        fullScore = (Integer) in.readValue(Integer.class.getClassLoader());
        aggregateScore = (Integer) in.readValue(Integer.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with each value, which lets a null score survive the round
        // trip.
        dest.writeValue(extensionScore);
        dest.writeValue(penaltyScore);
        dest.writeValue(totalScore);
        dest.writeValue(fullScore);
        dest.writeValue(aggregateScore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<TeamScore> CREATOR = new Creator<TeamScore>() {
        @Override
        public TeamScore createFromParcel(Parcel in) {
            return new TeamScore(in);
        }

        @Override
        public TeamScore[] newArray(int size) {
            return new TeamScore[size];
        }
    };

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private TeamScore teamScore;

        protected Builder() {
            teamScore = new TeamScore();
        }

        @NonNull
        public Builder setExtensionScore(@Nullable Integer extensionScore) {
            teamScore.extensionScore = extensionScore;
            return this;
        }

        @NonNull
        public Builder setPenaltyScore(@Nullable Integer penaltyScore) {
            teamScore.penaltyScore = penaltyScore;
            return this;
        }

        @NonNull
        public Builder setTotalScore(@Nullable Integer totalScore) {
            teamScore.totalScore = totalScore;
            return this;
        }

        @NonNull
        public Builder setFullScore(@Nullable Integer fullScore) {
            teamScore.fullScore = fullScore;
            return this;
        }

        @NonNull
        public Builder setAggregateScore(@Nullable Integer aggregateScore) {
            teamScore.aggregateScore = aggregateScore;
            return this;
        }

        @NonNull
        public TeamScore build() {
            return teamScore;
        }
    }
}
