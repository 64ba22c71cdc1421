/*
 * Describes one team's match statistics: two optional strings and thirteen optional integer counts
 * and percentages, built through a fluent Builder and passed between Android components as a
 * Parcelable. The numeric getters turn an unset value into 0. equals, hashCode and the parcel code
 * work on the raw fields, which may be null. The parcel constructor must read values in the same
 * order writeToParcel writes them, because that order is the only layout the parcel has.
 */
package com.dalrera.android.tv.v2.model.sport.expertmode;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TeamStatistics implements Parcelable {

    /**
     * Every field may be null, and no range is enforced anywhere here, so a percentage field holds
     * whatever integer the builder was given.
     */
    @Nullable
    private String teamName;
    @Nullable
    private String teamLogoUrl;
    @Nullable
    private Integer possessionPercentage;
    @Nullable
    private Integer shots;
    @Nullable
    private Integer onTargetShots;
    @Nullable
    private Integer successfulShotsPercentage;
    @Nullable
    private Integer successfulPassesPercentage;
    @Nullable
    private Integer corners;
    @Nullable
    private Integer offsides;
    @Nullable
    private Integer tackles;
    @Nullable
    private Integer faults;
    @Nullable
    private Integer yellowCards;
    @Nullable
    private Integer redCards;
    @Nullable
    private Integer wonDuelsPercentage;
    @Nullable
    private Integer injuries;

    /**
     * Leaves every field null, the starting state the Builder fills in.
     */
    public TeamStatistics() {

    }

    /**
     * Unlike the numeric getters, the two string getters pass null straight through to the caller.
     */
    @Nullable
    public String getTeamName() {
        return teamName;
    }

    @Nullable
    public String getTeamLogoUrl() {
        return teamLogoUrl;
    }

    /**
     * Returns 0 when the field is unset, so callers can unbox the result without a null check. A
     * null possessionPercentage reads the same as an explicit 0.
     */
    @NonNull
    public Integer getPossessionPercentage() {
        return possessionPercentage == null ? 0 : possessionPercentage;
    }

    /**
     * Every numeric getter below follows the same null-to-0 rule, so a count that was never set
     * and a real count of 0 look identical through these getters.
     */
    @NonNull
    public Integer getShots() {
        return shots == null ? 0 : shots;
    }

    @NonNull
    public Integer getOnTargetShots() {
        return onTargetShots == null ? 0 : onTargetShots;
    }

    @NonNull
    public Integer getSuccessfulShotsPercentage() {
        return successfulShotsPercentage == null ? 0 : successfulShotsPercentage;
    }

    @NonNull
    public Integer getSuccessfulPassesPercentage() {
        return successfulPassesPercentage == null ? 0 : successfulPassesPercentage;
    }

    @NonNull
    public Integer getCorners() {
        return corners == null ? 0 : corners;
    }

    @NonNull
    public Integer getOffsides() {
        return offsides == null ? 0 : offsides;
    }

    @NonNull
    public Integer getTackles() {
        return tackles == null ? 0 : tackles;
    }

    @NonNull
    public Integer getFaults() {
        return faults == null ? 0 : faults;
    }

    @NonNull
    public Integer getYellowCards() {
        return yellowCards == null ? 0 : yellowCards;
    }

    @NonNull
    public Integer getRedCards() {
        return redCards == null ? 0 : redCards;
    }

    @NonNull
    public Integer getWonDuelsPercentage() {
        return wonDuelsPercentage == null ? 0 : wonDuelsPercentage;
    }

    @NonNull
    public Integer getInjuries() {
        return injuries == null ? 0 : injuries;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance is never equal to a plain TeamStatistics,
        // even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        TeamStatistics that = (TeamStatistics) o;

        // Compares raw fields rather than getter results. One object with a null count and another
        // with a count of 0 are unequal, even though every getter returns the same values for
        // both.
        if (teamName != null ? !teamName.equals(that.teamName) : that.teamName != null)
            return false;
        if (teamLogoUrl != null ? !teamLogoUrl.equals(that.teamLogoUrl) : that.teamLogoUrl != null)
            return false;
        if (possessionPercentage != null ? !possessionPercentage.equals(that.possessionPercentage) : that.possessionPercentage != null)
            return false;
        if (shots != null ? !shots.equals(that.shots) : that.shots != null) return false;
        if (onTargetShots != null ? !onTargetShots.equals(that.onTargetShots) : that.onTargetShots != null)
            return false;
        if (successfulShotsPercentage != null ? !successfulShotsPercentage.equals(that.successfulShotsPercentage) : that.successfulShotsPercentage != null)
            return false;
        if (successfulPassesPercentage != null ? !successfulPassesPercentage.equals(that.successfulPassesPercentage) : that.successfulPassesPercentage != null)
            return false;
        if (corners != null ? !corners.equals(that.corners) : that.corners != null) return false;
        if (offsides != null ? !offsides.equals(that.offsides) : that.offsides != null)
            return false;
        if (tackles != null ? !tackles.equals(that.tackles) : that.tackles != null) return false;
        if (faults != null ? !faults.equals(that.faults) : that.faults != null) return false;
        if (yellowCards != null ? !yellowCards.equals(that.yellowCards) : that.yellowCards != null)
            return false;
        if (redCards != null ? !redCards.equals(that.redCards) : that.redCards != null)
            return false;
        if (injuries != null ? !injuries.equals(that.injuries) : that.injuries != null)
            return false;
        // All fifteen fields take part in the comparison. The order of the checks only decides
        // which mismatch ends the method first, not the result.
        return wonDuelsPercentage != null ? wonDuelsPercentage.equals(that.wonDuelsPercentage) : that.wonDuelsPercentage == null;

    }

    @Override
    public int hashCode() {
        // Combines all fifteen fields with multiplier 31, with null counting as 0, and int
        // overflow wraps silently. With only injuries set to 5, every earlier step stays 0 and the
        // result is 5. The same 5 in an earlier field would be multiplied by 31 once for each
        // later field, so position changes the hash.
        int result = teamName != null ? teamName.hashCode() : 0;
        result = 31 * result + (teamLogoUrl != null ? teamLogoUrl.hashCode() : 0);
        result = 31 * result + (possessionPercentage != null ? possessionPercentage.hashCode() : 0);
        result = 31 * result + (shots != null ? shots.hashCode() : 0);
        result = 31 * result + (onTargetShots != null ? onTargetShots.hashCode() : 0);
        result = 31 * result + (successfulShotsPercentage != null ? successfulShotsPercentage.hashCode() : 0);
        result = 31 * result + (successfulPassesPercentage != null ? successfulPassesPercentage.hashCode() : 0);
        result = 31 * result + (corners != null ? corners.hashCode() : 0);
        result = 31 * result + (offsides != null ? offsides.hashCode() : 0);
        result = 31 * result + (tackles != null ? tackles.hashCode() : 0);
        result = 31 * result + (faults != null ? faults.hashCode() : 0);
        result = 31 * result + (yellowCards != null ? yellowCards.hashCode() : 0);
        result = 31 * result + (redCards != null ? redCards.hashCode() : 0);
        result = 31 * result + (wonDuelsPercentage != null ? wonDuelsPercentage.hashCode() : 0);
        result = 31 * result + (injuries != null ? injuries.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns Object's default class-name-and-hash form, so logs show no statistic values.
        return super.toString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through writeString, and each Integer goes through writeValue, whose type tag
        // keeps null distinct from 0. A new field must be added at the same position here and in
        // the parcel constructor.
        dest.writeString(teamName);
        dest.writeString(teamLogoUrl);
        dest.writeValue(possessionPercentage);
        dest.writeValue(shots);
        dest.writeValue(onTargetShots);
        dest.writeValue(successfulShotsPercentage);
        dest.writeValue(successfulPassesPercentage);
        dest.writeValue(corners);
        dest.writeValue(offsides);
        dest.writeValue(tackles);
        dest.writeValue(faults);
        dest.writeValue(yellowCards);
        dest.writeValue(redCards);
        dest.writeValue(wonDuelsPercentage);
        dest.writeValue(injuries);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. Any mismatch in order
     * would shift later values into the wrong fields, and the getters would then report them under
     * the wrong names.
     */
    protected TeamStatistics(Parcel in) {
        teamName = in.readString();
        teamLogoUrl = in.readString();
        possessionPercentage = (Integer) in.readValue(Integer.class.getClassLoader());
        shots = (Integer) in.readValue(Integer.class.getClassLoader());
        onTargetShots = (Integer) in.readValue(Integer.class.getClassLoader());
        successfulShotsPercentage = (Integer) in.readValue(Integer.class.getClassLoader());
        successfulPassesPercentage = (Integer) in.readValue(Integer.class.getClassLoader());
        corners = (Integer) in.readValue(Integer.class.getClassLoader());
        offsides = (Integer) in.readValue(Integer.class.getClassLoader());
        tackles = (Integer) in.readValue(Integer.class.getClassLoader());
        faults = (Integer) in.readValue(Integer.class.getClassLoader());
        yellowCards = (Integer) in.readValue(Integer.class.getClassLoader());
        redCards = (Integer) in.readValue(Integer.class.getClassLoader());
        wonDuelsPercentage = (Integer) in.readValue(Integer.class.getClassLoader());
        injuries = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android finds this static CREATOR field by name when rebuilding one object or an array from
     * a Parcel.
     */
    public static final Creator<TeamStatistics> CREATOR = new Creator<TeamStatistics>() {
        @Override
        public TeamStatistics createFromParcel(Parcel in) {
            return new TeamStatistics(in);
        }

        @Override
        public TeamStatistics[] newArray(int size) {
            return new TeamStatistics[size];
        }
    };

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private TeamStatistics statistics;

        /**
         * The constructor is protected, so code outside this package and its subclasses obtains a
         * builder through newBuilder.
         */
        protected Builder() {
            statistics = new TeamStatistics();
        }


        @NonNull
        public Builder setTeamName(@Nullable String teamName) {
            // Each setter writes directly into the single held instance and returns this for
            // chaining. A later call overwrites an earlier one, and null clears the field.
            statistics.teamName = teamName;
            return this;
        }

        @NonNull
        public Builder setTeamLogoUrl(@Nullable String teamLogoUrl) {
            statistics.teamLogoUrl = teamLogoUrl;
            return this;
        }

        @NonNull
        public Builder setPossessionPercentage(@Nullable Integer possessionPercentage) {
            // The value is stored exactly as given, with no check that it is a valid percentage.
            // The 0 default applies only when reading through the getter.
            statistics.possessionPercentage = possessionPercentage;
            return this;
        }

        @NonNull
        public Builder setShots(@Nullable Integer shots) {
            statistics.shots = shots;
            return this;
        }

        @NonNull
        public Builder setOnTargetShots(@Nullable Integer onTargetShots) {
            statistics.onTargetShots = onTargetShots;
            return this;
        }

        @NonNull
        public Builder setSuccessfulShotsPercentage(@Nullable Integer successfulShotsPercentage) {
            statistics.successfulShotsPercentage = successfulShotsPercentage;
            return this;
        }

        @NonNull
        public Builder setSuccessfulPassesPercentage(@Nullable Integer successfulPassesPercentage) {
            statistics.successfulPassesPercentage = successfulPassesPercentage;
            return this;
        }

        @NonNull
        public Builder setCorners(@Nullable Integer corners) {
            statistics.corners = corners;
            return this;
        }

        @NonNull
        public Builder setOffsides(@Nullable Integer offsides) {
            statistics.offsides = offsides;
            return this;
        }

        @NonNull
        public Builder setTackles(@Nullable Integer tackles) {
            statistics.tackles = tackles;
            return this;
        }

        @NonNull
        public Builder setFaults(@Nullable Integer faults) {
            statistics.faults = faults;
            return this;
        }

        @NonNull
        public Builder setYellowCards(@Nullable Integer yellowCards) {
            statistics.yellowCards = yellowCards;
            return this;
        }

        @NonNull
        public Builder setRedCards(@Nullable Integer redCards) {
            statistics.redCards = redCards;
            return this;
        }

        @NonNull
        public Builder setWonDuelsPercentage(@Nullable Integer wonDuelsPercentage) {
            statistics.wonDuelsPercentage = wonDuelsPercentage;
            return this;
        }

        @NonNull
        public Builder setInjuries(@Nullable Integer injuries) {
            statistics.injuries = injuries;
            return this;
        }

        @NonNull
        public TeamStatistics build() {
            return statistics;
        }
    }
}
