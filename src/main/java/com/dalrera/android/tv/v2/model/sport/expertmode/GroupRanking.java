/*
 * Groups team rankings under an optional group name, and the team list starts empty. Instances
 * pass between components as Parcelables and are assembled through a Builder that writes directly
 * into one held instance. The Parcel constructor reads the name and then the typed list, in the
 * order writeToParcel writes them.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GroupRanking implements Parcelable {
    @Nullable
    private String groupName;
    @NonNull
    private List<TeamRanking> teamRankingList = new ArrayList<>();

    public GroupRanking() {
    }

    @Nullable
    public String getGroupName() {
        return groupName;
    }

    @NonNull
    public List<TeamRanking> getTeamRankingList() {
        // Returns the stored list itself and not a copy, so changes made through it show up in
        // this ranking's equals and hashCode.
        return teamRankingList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupRanking that = (GroupRanking) o;

        if (groupName != null ? !groupName.equals(that.groupName) : that.groupName != null)
            return false;
        // List equality checks order and each element's equals, so the same teams in a different
        // order make two rankings unequal.
        return teamRankingList.equals(that.teamRankingList);

    }

    @Override
    public int hashCode() {
        int result = groupName != null ? groupName.hashCode() : 0;
        result = 31 * result + teamRankingList.hashCode();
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
        dest.writeString(this.groupName);
        // writeTypedList writes each TeamRanking through its own writeToParcel. The Parcel
        // constructor reads them back into a new ArrayList through TeamRanking.CREATOR.
        dest.writeTypedList(this.teamRankingList);
    }

    protected GroupRanking(Parcel in) {
        this.groupName = in.readString();
        this.teamRankingList = in.createTypedArrayList(TeamRanking.CREATOR);
    }

    public static final Creator<GroupRanking> CREATOR = new Creator<GroupRanking>() {
        @Override
        public GroupRanking createFromParcel(Parcel source) {
            return new GroupRanking(source);
        }

        @Override
        public GroupRanking[] newArray(int size) {
            return new GroupRanking[size];
        }
    };

    /**
     *GroupRanking Builder class
     */
    public static class Builder {
        /**
         * Each Builder owns one instance. Every setter writes into it and build hands it out, so
         * setters called after build change the object already returned.
         */
        private GroupRanking ranking = new GroupRanking();

        /**
         * The constructor is protected, so code outside the package and its subclasses gets a
         * builder through newBuilder.
         */
        protected Builder() {
        }

        @NonNull
        public Builder setGroupName(@Nullable String groupName) {
            ranking.groupName = groupName;
            return this;
        }

        @NonNull
        public Builder setTeamRankingList(@NonNull List<TeamRanking> teamRankingList) {
            // Stores the given list reference as it is, without copying.
            ranking.teamRankingList = teamRankingList;
            return this;
        }

        @NonNull
        public GroupRanking build() {
            return ranking;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
