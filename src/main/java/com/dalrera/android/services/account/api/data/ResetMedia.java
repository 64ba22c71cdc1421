/*
 * Pairs an integer channel type, meant to match TYPE_SMS or TYPE_MAIL, with a string value, and
 * can travel through a Parcel. The type is written first and then the value, and they are read
 * back in that order.
 */
package com.dalrera.android.services.account.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.info.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Available media for reset password
 * <p>
 * 1 sms
 * 2 email
 */
public class ResetMedia implements Parcelable {
    public static final int TYPE_SMS = 1;
    public static final int TYPE_MAIL = 2;

    /**
     * The type is not checked against the two constants; any int passed in or read from a parcel
     * is kept as it is.
     */
    public final int type;

    @NonNull
    public final String value;

    public ResetMedia(int type, @NonNull String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    /*
Parcelable
*/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(value);
    }

    protected ResetMedia(Parcel parcel) {
        this.type = parcel.readInt();
        // Unlike the public constructor, this passes the value through StringUtils.nullToEmpty
        // before storing it.
        this.value = StringUtils.nullToEmpty(parcel.readString());
    }

    public static final Parcelable.Creator<ResetMedia> CREATOR = new Parcelable.Creator<ResetMedia>() {
        @Override
        public ResetMedia createFromParcel(Parcel parcel) {
            return new ResetMedia(parcel);
        }

        @Override
        public ResetMedia[] newArray(int size) {
            return new ResetMedia[size];
        }
    };

    /**
     * Its SOURCE retention keeps it out of compiled classes, and it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResetMediaType {
    }
}
