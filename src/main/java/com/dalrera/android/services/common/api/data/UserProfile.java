/*
 * Parcelable, immutable user profile holding a timestamp, an id, a list of logins and three name
 * parts. Both constructors copy logins into the profile's own list. A null input therefore gives
 * an empty list, and later changes to the caller's list do not reach the profile. writeToParcel
 * and the Parcel constructor share one field order, which must stay in step.
 */
package com.dalrera.android.services.common.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess"})
public class UserProfile implements Parcelable {

    public final long timestamp;

    @Nullable
    public final String idAsc;

    // Final reference, never null, but its contents can still be changed by code holding the
    // profile.
    @NonNull
    public final List<String> logins = new ArrayList<>();

    @Nullable
    public final String title;

    @Nullable
    public final String firstName;

    @Nullable
    public final String lastName;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public UserProfile(long timestamp, @Nullable String idAsc, @Nullable List<String> logins, @Nullable String title, @Nullable String firstName, @Nullable String lastName) {
        this.timestamp = timestamp;
        this.idAsc = idAsc;
        if (logins != null) {
            this.logins.addAll(logins);
        }
        this.title = title;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: timestamp, idAsc, logins, title, firstName, lastName; the Parcel constructor
        // reads the same sequence.
        dest.writeLong(this.timestamp);
        dest.writeString(this.idAsc);
        dest.writeStringList(this.logins);
        dest.writeString(this.title);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
    }

    protected UserProfile(Parcel in) {
        this.timestamp = in.readLong();
        this.idAsc = in.readString();
        List<String> loginsTmp = in.createStringArrayList();
        // createStringArrayList returns null when a null list was written, so the guard keeps
        // logins empty instead.
        if (loginsTmp != null) {
            this.logins.addAll(loginsTmp);
        }
        this.title = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
