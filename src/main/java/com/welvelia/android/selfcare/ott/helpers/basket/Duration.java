/*
 * Pairs a Periodicity with an occurrence count, and can be written to and rebuilt from a Parcel.
 */
package com.welvelia.android.selfcare.ott.helpers.basket;

import android.os.Parcel;
import android.os.Parcelable;

public class Duration implements Parcelable {

    /**
     * Constant order matters: writeToParcel stores the ordinal, and the Parcel constructor indexes
     * values() with it.
     */
    public enum Periodicity {
        FOREVER,
        YEARLY,
        MONTHLY,
        DAILY,
        UNKNOWN
    }

    private Periodicity mPeriodicity;
    private int mOccurence;

    public void setPeriodicity(Periodicity periodicity) {
        mPeriodicity = periodicity;
    }

    public Periodicity getPeriodicity() {
        return mPeriodicity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a null periodicity. The occurrence count is written as it is and is 0 on a
        // new instance until set.
        dest.writeInt(this.mPeriodicity == null ? -1 : this.mPeriodicity.ordinal());
        dest.writeInt(this.mOccurence);
    }

    public Duration() {
    }

    protected Duration(Parcel in) {
        int tmpMPeriodicity = in.readInt();
        this.mPeriodicity = tmpMPeriodicity == -1 ? null : Periodicity.values()[tmpMPeriodicity];
        this.mOccurence = in.readInt();
    }

    public int getOccurence()
    {
        return mOccurence;
    }

    public void setOccurence(int occurence)
    {
        mOccurence = occurence;
    }

    public static final Creator<Duration> CREATOR = new Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel source) {
            return new Duration(source);
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
