/*
 * Describes one match. It holds two teams, three status flags, an optional start date, a duration
 * in minutes, a series label, an identifier and a period code from the PeriodType set. It travels
 * between components as a Parcelable and is assembled through a Builder that writes into one held
 * instance. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. hashCode uses only the object fields, and that stays consistent with equals because equals
 * also compares every one of them.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Match for a given competition, stage and week
 *
 */
public class Match implements Parcelable {

    /**
     * Source-only annotation that groups the allowed period codes as int constants. It is
     * discarded at compile time and adds no runtime check. The codes run from 0 to 5, then 10 to
     * 14, then 16.
     */
    @Retention(RetentionPolicy.SOURCE)

    public @interface PeriodType{
        int PERIOD_0 = 0;
        int PERIOD_1 = 1;
        int PERIOD_2 = 2;
        int PERIOD_3 = 3;
        int PERIOD_4 = 4;
        int PERIOD_5 = 5;
        int PERIOD_10 = 10;
        int PERIOD_11 = 11;
        int PERIOD_12 = 12;
        int PERIOD_13 = 13;
        int PERIOD_14 = 14;
        int PERIOD_16 = 16;
    }

    /**
     * Period code. It defaults to 0 (PERIOD_0) and is assigned only through Builder.setPeriodId.
     */
    private int periodId;

    @Nullable
    private Team homeTeam;
    @Nullable
    private Team awayTeam;
    /**
     * The three status flags are independent booleans, and nothing in this class keeps exactly one
     * of them set.
     */
    private boolean matchEnded;
    private boolean matchInProgress;
    private boolean matchToCome;

    /**
     * The start date and duration are boxed, so a value that was never provided stays null instead
     * of becoming 0.
     */
    @Nullable
    private Long matchStartDate;
    @Nullable
    private Integer matchDurationMn;
    @Nullable
    private String seriesLabel;
    @Nullable
    private String matchId;

    public Match() {
    }

    @Nullable
    public String getMatchId(){
        return matchId;
    }

    @Nullable
    public Team getHomeTeam() {
        return homeTeam;
    }

    @Nullable
    public Team getAwayTeam() {
        return awayTeam;
    }

    public boolean isMatchEnded() {
        return matchEnded;
    }

    public boolean isMatchInProgress() {
        return matchInProgress;
    }

    public boolean isMatchToCome() {
        return matchToCome;
    }

    @Nullable
    public Long getMatchStartDate() {
        return matchStartDate;
    }

    @Nullable
    public Integer getMatchDurationMn() {
        return matchDurationMn;
    }

    @Nullable
    public String getSeriesLabel() {
        return seriesLabel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Match match = (Match) o;

        if (homeTeam != null ? !homeTeam.equals(match.homeTeam) : match.homeTeam != null)
            return false;
        if (awayTeam != null ? !awayTeam.equals(match.awayTeam) : match.awayTeam != null)
            return false;
        if (matchEnded != match.matchEnded) return false;
        if (matchInProgress != match.matchInProgress) return false;
        if (matchToCome != match.matchToCome) return false;
        if (matchStartDate != null ? !matchStartDate.equals(match.matchStartDate) : match.matchStartDate != null)
            return false;
        if (seriesLabel != null ? !seriesLabel.equals(match.seriesLabel) : match.seriesLabel != null)
            return false;
        if (matchId != null ? !matchId.equals(match.matchId) : match.matchId != null)
            return false;
        return matchDurationMn != null ? matchDurationMn.equals(match.matchDurationMn) : match.matchDurationMn == null;
    }

    @Override
    public int hashCode() {
        // The flags are left out of the hash. Equal matches still hash alike, because every hashed
        // field is also compared in equals.
        int result = homeTeam != null ? homeTeam.hashCode() : 0;
        result = 31 * result + (awayTeam != null ? awayTeam.hashCode() : 0);
        result = 31 * result + (matchStartDate != null ? matchStartDate.hashCode() : 0);
        result = 31 * result + (matchDurationMn != null ? matchDurationMn.hashCode() : 0);
        result = 31 * result + (seriesLabel != null ? seriesLabel.hashCode() : 0);
        result = 31 * result + (matchId != null ? matchId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }


    protected Match(Parcel in) {
        this.homeTeam = in.readParcelable(Team.class.getClassLoader());
        this.awayTeam = in.readParcelable(Team.class.getClassLoader());
        // Each boolean is read as an int and any non-zero value means true, which mirrors the 1 or
        // 0 that writeToParcel writes.
        this.matchEnded = in.readInt() != 0;
        this.matchInProgress = in.readInt() != 0;
        this.matchToCome = in.readInt() != 0;
        // readValue returns null when writeValue stored null, so a missing start date or duration
        // survives the round trip.
        this.matchStartDate = (Long) in.readValue(Long.class.getClassLoader());
        this.matchDurationMn = (Integer) in.readValue(Integer.class.getClassLoader());
        this.seriesLabel = in.readString();
        this.matchId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.homeTeam, flags);
        dest.writeParcelable(this.awayTeam, flags);
        dest.writeInt(this.matchEnded ? 1 : 0);
        dest.writeInt(this.matchInProgress ? 1 : 0);
        dest.writeInt(this.matchToCome ? 1 : 0);
        dest.writeValue(this.matchStartDate);
        dest.writeValue(this.matchDurationMn);
        dest.writeString(this.seriesLabel);
        dest.writeString(this.matchId);
    }

    /**
     * Android rebuilds matches through CREATOR, and Scores also uses it to read its match list.
     */
    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel source) {
            return new Match(source);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    /**
     * Match builder class
     */
    public static class Builder {

        private Match match = new Match();

        protected Builder() {
        }

        @NonNull
        public Builder setHomeTeam(@NonNull Team homeTeam) {
            match.homeTeam = homeTeam;
            return this;
        }

        @NonNull
        public Builder setAwayTeam(@NonNull Team awayTeam) {
            match.awayTeam = awayTeam;
            return this;
        }

        @NonNull
        public Builder setMatchEnded(boolean value) {
            match.matchEnded = value;
            return this;
        }

        @NonNull
        public Builder setMatchInProgress(boolean value) {
            match.matchInProgress = value;
            return this;
        }

        @NonNull
        public Builder setMatchToCome(boolean value) {
            match.matchToCome = value;
            return this;
        }


        @NonNull
        public Builder setMatchStartDate(@NonNull Long matchStartDate) {
            match.matchStartDate = matchStartDate;
            return this;
        }

        /**
         * Takes a primitive int that is autoboxed into the Integer field, so a duration set
         * through this method is never null.
         */
        @NonNull
        public Builder setMatchDurationMn(@NonNull int matchDurationMn) {
            match.matchDurationMn = matchDurationMn;
            return this;
        }

        @NonNull
        public Builder setSeriesLabel(@NonNull String seriesLabel) {
            match.seriesLabel = seriesLabel;
            return this;
        }

        @NonNull
        public Builder setMatchId(@NonNull String matchId) {
            match.matchId = matchId;
            return this;
        }

        @NonNull
        public Builder setPeriodId(@Nullable @PeriodType Integer periodId) {
            // A null period id falls back to 0. For example, setPeriodId(null) stores 0 and
            // setPeriodId(12) stores 12. Values outside PeriodType are not rejected.
            match.periodId = periodId != null ? periodId : 0;
            return this;
        }

        @NonNull
        public Match build() {
            // Returns the held instance, so later setter calls on this builder still change the
            // match already returned.
            return match;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

}
