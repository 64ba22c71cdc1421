/*
 * Parcelable that carries two strings, login and account type, across processes: writeToParcel
 * writes login and then loginAccountType, and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.welvelia.androidtv.boxott.aidl.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User profile of the set-top box, handed over by the box's profile service: the login of the
 * account signed in on the box (empty when none) and that account's type.
 */
public class HomeUserProfile implements Parcelable {

    /**
     * The Parcel reading code finds this field by name, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<HomeUserProfile> CREATOR = new Parcelable.Creator<HomeUserProfile>() {

        public HomeUserProfile createFromParcel(Parcel in) {
            return new HomeUserProfile(in);
        }

        public HomeUserProfile[] newArray(int size) {
            return new HomeUserProfile[size];
        }
    };

    private String login;
    private String loginAccountType;

    public HomeUserProfile(String login, String loginAccountType) {
        this.login = login;
        this.loginAccountType = loginAccountType;
    }

    protected HomeUserProfile(Parcel in) {
        // The order must match writeToParcel; swapping it on one side swaps the two fields.
        login = in.readString();
        loginAccountType = in.readString();
    }

    public String getLogin() {
        return login;
    }

    public String getLoginAccountType() {
        return loginAccountType;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(loginAccountType);
    }
}
