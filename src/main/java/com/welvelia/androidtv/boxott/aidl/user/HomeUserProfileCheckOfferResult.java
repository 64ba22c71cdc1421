/*
 * Carries one flag across a binder call: whether the offer of an item is activated. writeToParcel
 * stores the flag as the int 1 or 0, and CREATOR reads that int back.
 */
package com.welvelia.androidtv.boxott.aidl.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of the profile service to an offer check: whether the offer of the item is activated.
 */
public class HomeUserProfileCheckOfferResult implements Parcelable {

    public static final Parcelable.Creator<HomeUserProfileCheckOfferResult> CREATOR = new Parcelable.Creator<HomeUserProfileCheckOfferResult>() {

        public HomeUserProfileCheckOfferResult createFromParcel(Parcel in) {
            // Any nonzero int reads as true, so the flag survives a round trip through
            // writeToParcel unchanged.
            return new HomeUserProfileCheckOfferResult(in.readInt() != 0);
        }

        public HomeUserProfileCheckOfferResult[] newArray(int size) {
            return new HomeUserProfileCheckOfferResult[size];
        }
    };

    private final boolean activated;

    public HomeUserProfileCheckOfferResult(boolean activated) {
        this.activated = activated;
    }

    public boolean isActivated() {
        return activated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activated ? 1 : 0);
    }
}
