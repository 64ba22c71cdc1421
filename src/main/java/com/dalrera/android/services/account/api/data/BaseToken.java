/*
 * Holds a token string and its type as a fixed value that can travel through an Android Parcel.
 * Equality and hashing both use the same two fields, so instances with equal token and type behave
 * the same as map keys. writeToParcel writes token then type, and the parcel constructor reads
 * them back in that order. The parcel constructor passes each string it reads through
 * StringUtils.nullToEmpty before storing it.
 */
package com.dalrera.android.services.account.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.info.StringUtils;

/**
 * Token model: a token value and its type.
 */
public class BaseToken implements Parcelable {

    @NonNull
    public final String token;

    @NonNull
    public final String type;

    /**
     * Nothing here checks for null or empty values; both are stored as passed.
     */
    public BaseToken(@NonNull String token, @NonNull String type) {
        this.token = token;
        this.type = type;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof BaseToken)) {
            return false;
        }

        BaseToken other = (BaseToken) obj;

        // Both token and type must match; hashCode uses the same fields.
        return token.equals(other.token) && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        int result = token != null ? token.hashCode() : 0;
        return 31 * result + (type != null ? type.hashCode() : 0);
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
        parcel.writeString(token);
        parcel.writeString(type);
    }

    /**
     * Must read in the same order writeToParcel writes, token first and then type. Swapping either
     * side would swap the two fields on restore.
     */
    public BaseToken(Parcel parcel) {
        this.token = StringUtils.nullToEmpty(parcel.readString());
        this.type = StringUtils.nullToEmpty(parcel.readString());
    }

    public static final Parcelable.Creator<BaseToken> CREATOR = new Creator<BaseToken>() {
        @Override
        public BaseToken createFromParcel(Parcel parcel) {
            return new BaseToken(parcel);
        }

        @Override
        public BaseToken[] newArray(int size) {
            return new BaseToken[size];
        }
    };
}
