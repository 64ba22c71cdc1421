/*
 * Collects the matches of one competition, stage and week. The three labels are optional and the
 * match list starts empty. Instances pass as Parcelables and are assembled through a Builder that
 * fills one held instance. The three strings are written first and the match list last, with each
 * Match going through its own writeToParcel and coming back through Match.CREATOR. The Parcel
 * constructor mirrors that order.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Scores for a given competition and match week
 *
 */

public class Scores implements Parcelable {
    @NonNull
    private List<Match> matchList = new ArrayList<>();
    @Nullable
    private String competitionName;
    @Nullable
    private String stageName;
    @Nullable
    private String week;

    public Scores() {
    }

    @NonNull
    public List<Match> getMatchList() {
        // Returns the stored list itself, so edits made through it change this object's equals and
        // hashCode.
        return matchList;
    }

    @Nullable
    public String getCompetitionName() {
        return competitionName;
    }

    @Nullable
    public String getStageName() {
        return stageName;
    }

    @Nullable
    public String getWeek() {
        return week;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Scores scores = (Scores) o;

        if (competitionName != null ? !competitionName.equals(scores.competitionName) : scores.competitionName != null)
            return false;
        if (stageName != null ? !stageName.equals(scores.stageName) : scores.stageName != null)
            return false;
        if (week != null ? !week.equals(scores.week) : scores.week != null) return false;
        // Match.equals decides each element, so the same matches in a different order make two
        // Scores unequal.
        return matchList.equals(scores.matchList);

    }

    @Override
    public int hashCode() {
        // Example: with all labels null and an empty match list, the hash is 31 * (31 * (31 * 0 +
        // 0) + 0) + 1 = 1.
        int result = competitionName != null ? competitionName.hashCode() : 0;
        result = 31 * result + (stageName != null ? stageName.hashCode() : 0);
        result = 31 * result + (week != null ? week.hashCode() : 0);
        result = 31 * result + matchList.hashCode();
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
        dest.writeString(this.competitionName);
        dest.writeString(this.stageName);
        dest.writeString(this.week);
        // The list goes after the three strings, and the Parcel constructor must read it last or
        // it would misread the data.
        dest.writeTypedList(this.matchList);
    }

    protected Scores(Parcel in) {
        this.competitionName = in.readString();
        this.stageName = in.readString();
        this.week = in.readString();
        this.matchList = in.createTypedArrayList(Match.CREATOR);
    }

    public static final Creator<Scores> CREATOR = new Creator<Scores>() {
        @Override
        public Scores createFromParcel(Parcel source) {
            return new Scores(source);
        }

        @Override
        public Scores[] newArray(int size) {
            return new Scores[size];
        }
    };

    /**
     * Scores Builder class
     */
    public static class Builder {
        /**
         * The single instance that every setter fills and that build returns.
         */
        private Scores scores = new Scores();

        protected Builder() {
        }

        @NonNull
        public Builder setMatchList(@NonNull List<Match> matchList) {
            // Stores the given list reference without copying it.
            scores.matchList = matchList;
            return this;
        }


        @NonNull
        public Builder setCompetitionName(@NonNull String name) {
            scores.competitionName = name;
            return this;
        }

        @NonNull
        public Builder setStageName(@NonNull String name) {
            scores.stageName = name;
            return this;
        }

        @NonNull
        public Builder setWeek(@NonNull String week) {
            scores.week = week;
            return this;
        }

        @NonNull
        public Scores build() {
            // Returns the held instance, so setters called after build still change the returned
            // Scores.
            return scores;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
