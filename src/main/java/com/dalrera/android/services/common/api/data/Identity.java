/*
 * Holds one user identity: a category, a type code, a user id, a flag for mobile-network
 * authentication and an optional UserProfile. Instances come from the Builder, from the
 * library-restricted constructor, or from a Parcel through CREATOR. The user id is never null,
 * because both constructors turn a null id into "". Equality and hashing use every field except
 * userProfile.
 */
package com.dalrera.android.services.common.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains information about the user identity.
 */
public class Identity implements Parcelable {

    /**
     * Identity category annotation
     */
    @IntDef({ CATEGORY_NETWORK, CATEGORY_APPLICATION })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category {}

    /**
     * Identity type annotation
     */
    @IntDef({ TYPE_NETWORK_MSISDN, TYPE_NETWORK_NDI, TYPE_APP_SFR, TYPE_APP_NC, TYPE_APP_OMT, TYPE_APP_PT,
            TYPE_APP_LOGIN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    /**
     * Network identity category
     */
    public static final int CATEGORY_NETWORK = 0;

    /**
     * Application identity category
     */
    public static final int CATEGORY_APPLICATION = 1;

    /**
     * MSISDN identity type
     */
    public static final int TYPE_NETWORK_MSISDN = 0;

    /**
     * NDI identity type
     */
    public static final int TYPE_NETWORK_NDI = 1;

    /**
     * App identity type
     */
    public static final int TYPE_APP_SFR = 2;

    /**
     * NC app identity type
     */
    public static final int TYPE_APP_NC = 3;

    /**
     * OMT app identity type
     */
    public static final int TYPE_APP_OMT = 4;

    /**
     * PT app identity type
     */
    public static final int TYPE_APP_PT = 5;

    /**
     * Login app identity type
     */
    public static final int TYPE_APP_LOGIN = 6;


    //region ///////////////////////////////// BUILDER //////////////////////////////////////////////////////////////////////////////////

    public static Builder builder() {
        // The Builder constructor is private, so this factory is the only way to get a Builder
        // from outside the class.
        return new Builder();
    }

    /**
     * Always builds CATEGORY_APPLICATION with a null userProfile. The type is not checked against
     * Type and defaults to 0.
     */
    public static class Builder {

        private int type;
        /**
         * This stays null unless setUserId is called, and the Identity constructor then stores it
         * as "".
         */
        private String userId;
        private boolean networkAuthenticated = false;

        private Builder() {}

        @NonNull
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setNetworkAuthenticated(boolean networkAuthenticated) {
            this.networkAuthenticated = networkAuthenticated;
            return this;
        }

        @NonNull
        public Identity build() {
            // Each call makes a new Identity from the Builder's current fields, so one Builder can
            // produce several equal instances.
            return new Identity(CATEGORY_APPLICATION, type, userId, networkAuthenticated, null);
        }

    }

    //endregion

    //region ///////////////////////////////// VARIABLES ////////////////////////////////////////////////////////////////////////////////

    /**
     * Identity category
     */
    @Category
    public final int category;

    /**
     * Identity type
     */
    @Type
    public final int type;

    /**
     * Identify the User.
     */
    @NonNull
    public final String userId;

    /**
     * Identify if user is authenticated on mobile network
     */
    public final boolean isNetworkAuthenticated;

    /**
     * User profile
     */
    public final UserProfile userProfile;

    /**
     * Constructor.
     * @param category category
     * @param type type
     * @param userId userId
     * @param networkAuthenticated networkAuthenticated
     * @param userProfile userProfile
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Identity(@Category int category, @Type int type, String userId, boolean networkAuthenticated, UserProfile userProfile) {
        // Turning null into "" is what lets equals and hashCode call userId methods without a null
        // check.
        this.userId = (userId != null) ? userId : "";
        this.category = category;
        this.type = type;
        this.isNetworkAuthenticated = networkAuthenticated;
        this.userProfile = userProfile;
    }

    //endregion

    //region ///////////////////////////////// OVERRIDES ////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Identity.class != o.getClass()) return false;

        Identity identity = (Identity) o;

        // userProfile is not compared, so two identities that differ only in their profile are
        // equal; hashCode leaves it out for the same reason, which keeps the two methods
        // consistent.
        return this.category == identity.category
                && this.type == identity.type
                && this.isNetworkAuthenticated == identity.isNetworkAuthenticated
                && this.userId.equals(identity.userId);
    }

    @Override
    public int hashCode() {
        // This folds the four fields compared in equals with the multiplier 31. For example,
        // category 1, type 2, userId "" (hash 0) and authenticated true give ((1*31+2)*31+0)*31+1
        // = 31714.
        int result = category;
        result = 31 * result + type;
        result = 31 * result + userId.hashCode();
        result = 31 * result + (isNetworkAuthenticated ? 1 : 0);
        return result;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @NonNull
    public String toString() {
        // Returns an empty string, so printing an Identity shows none of its fields, the user id
        // included.
        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in Identity(Parcel): category, type, userId, flag
        // byte, profile. Changing one side without the other mixes up the fields on read.
        dest.writeInt(this.category);
        dest.writeInt(this.type);
        dest.writeString(this.userId);
        dest.writeByte(this.isNetworkAuthenticated ? (byte)1 : (byte)0);
        dest.writeParcelable(this.userProfile, flags);
    }

    protected Identity(Parcel in) {
        this.category = in.readInt();
        this.type = in.readInt();
        String userIdTmp = in.readString();
        // A null string read from the parcel is mapped to "", so the same non-null rule holds as
        // in the public constructor.
        this.userId = (userIdTmp != null) ? userIdTmp : "";
        this.isNetworkAuthenticated = in.readByte() != 0;
        // UserProfile's class loader is passed so the nested parcelable can be created. A null
        // profile, which every Builder-made Identity has, is written and read back as null.
        this.userProfile = in.readParcelable(UserProfile.class.getClassLoader());
    }

    public static final Parcelable.Creator<Identity> CREATOR = new Parcelable.Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel source) {
            return new Identity(source);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };

    //endregion
}
