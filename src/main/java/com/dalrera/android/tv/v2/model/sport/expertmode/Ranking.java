/*
 * Holds a competition name and its list of stages. Instances pass between components as
 * Parcelables and are assembled through a Builder. The stage list starts empty, is returned
 * without copying, and is compared by order and by each element's equals. Stages are written with
 * writeTypedList after the name, and the Parcel constructor rebuilds them through Stage.CREATOR in
 * that same order.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking for a given competition
 *
 */
public class Ranking implements Parcelable {
    @Nullable
    private String competitionName;
    @NonNull
    private List<Stage> stageList = new ArrayList<>();

    public Ranking() {
    }

    @Nullable
    public String getCompetitionName() {
        return competitionName;
    }

    @NonNull
    public List<Stage> getStageList() {
        return stageList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ranking ranking = (Ranking) o;

        if (competitionName != null ? !competitionName.equals(ranking.competitionName) : ranking.competitionName != null)
            return false;
        return stageList.equals(ranking.stageList);

    }

    @Override
    public int hashCode() {
        int result = competitionName != null ? competitionName.hashCode() : 0;
        // Example: a null name with an empty stage list gives 31 * 0 + 1 = 1, because an empty
        // list hashes to 1.
        result = 31 * result + stageList.hashCode();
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
        dest.writeTypedList(this.stageList);
    }

    protected Ranking(Parcel in) {
        this.competitionName = in.readString();
        // createTypedArrayList returns a new ArrayList filled through Stage.CREATOR, so the stages
        // must come right after the name.
        this.stageList = in.createTypedArrayList(Stage.CREATOR);
    }

    public static final Creator<Ranking> CREATOR = new Creator<Ranking>() {
        @Override
        public Ranking createFromParcel(Parcel source) {
            return new Ranking(source);
        }

        @Override
        public Ranking[] newArray(int size) {
            return new Ranking[size];
        }
    };

    /**
     * Ranking Builder class
     */
    public static class Builder {
        /**
         * One instance per Builder. The setters write into it and build returns it.
         */
        private Ranking ranking = new Ranking();

        protected Builder() {
        }

        @NonNull
        public Builder setCompetitionName(@Nullable String competitionName) {
            ranking.competitionName = competitionName;
            return this;
        }

        @NonNull
        public Builder setStageList(@NonNull List<Stage> stageList) {
            // Stores the caller's list reference, so later edits to that list change the ranking.
            ranking.stageList = stageList;
            return this;
        }

        @NonNull
        public Ranking build() {
            // Returns the held instance itself and not a copy.
            return ranking;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
