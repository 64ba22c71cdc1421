/*
 * Holds the home screen's general values, one logo address and two call-to-action addresses, and
 * carries them between Android components as a Parcelable. Objects are made through the nested
 * builder or rebuilt by CREATOR from the three strings that writeToParcel writes. All three fields
 * may be null, and equality and hashing use all three.
 */
package com.dalrera.android.tv.v2.model.sport.prospect;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HomeGeneral implements Parcelable {

    @Nullable
    private String logoUrl;

    @Nullable
    private String ctaRegisterUrl;

    @Nullable
    private String ctaLoginUrl;

    /**
     * Private, so only newBuilder or the parcel constructor can produce instances.
     */
    private HomeGeneral() {
        // Default private constructor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getLogoUrl() {
        return logoUrl;
    }

    @Nullable
    public String getCtaRegisterUrl() {
        return ctaRegisterUrl;
    }

    @Nullable
    public String getCtaLoginUrl() {
        return ctaLoginUrl;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass object is never equal to a
        // HomeGeneral.
        if (o == null || getClass() != o.getClass()) return false;

        HomeGeneral that = (HomeGeneral) o;

        if (logoUrl != null ? !logoUrl.equals(that.logoUrl) : that.logoUrl != null) return false;
        if (ctaRegisterUrl != null ? !ctaRegisterUrl.equals(that.ctaRegisterUrl) : that.ctaRegisterUrl != null)
            return false;
        return ctaLoginUrl != null ? ctaLoginUrl.equals(that.ctaLoginUrl) : that.ctaLoginUrl == null;

    }

    @Override
    public int hashCode() {
        // Combines the three hashes in field order with multiplier 31, and a null adds 0; with
        // only logoUrl set, hash h, the result is h * 961.
        int result = logoUrl != null ? logoUrl.hashCode() : 0;
        result = 31 * result + (ctaRegisterUrl != null ? ctaRegisterUrl.hashCode() : 0);
        result = 31 * result + (ctaLoginUrl != null ? ctaLoginUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString records null, so a missing address reads back as null; the order logo,
        // register, login must match the constructor below.
        dest.writeString(this.logoUrl);
        dest.writeString(this.ctaRegisterUrl);
        dest.writeString(this.ctaLoginUrl);
    }

    /**
     * Reads the three strings back in the order they were written; changing either side alone
     * swaps the values between fields.
     */
    protected HomeGeneral(Parcel in) {
        this.logoUrl = in.readString();
        this.ctaRegisterUrl = in.readString();
        this.ctaLoginUrl = in.readString();
    }

    public static final Parcelable.Creator<HomeGeneral> CREATOR = new Parcelable.Creator<HomeGeneral>() {
        @Override
        public HomeGeneral createFromParcel(Parcel source) {
            return new HomeGeneral(source);
        }

        @Override
        public HomeGeneral[] newArray(int size) {
            return new HomeGeneral[size];
        }
    };

    public static HomeGeneralBuilder newBuilder() {
        return new HomeGeneralBuilder();
    }

    public static class HomeGeneralBuilder {
        /**
         * The single instance all setters fill; build returns it without copying, so setter calls
         * after build change the returned object.
         */
        private HomeGeneral general = new HomeGeneral();

        protected HomeGeneralBuilder() {
            // Default protected constructor
        }

        @NonNull
        public HomeGeneralBuilder setLogoUrl(@Nullable String logoUrl) {
            general.logoUrl = logoUrl;
            return this;
        }

        @NonNull
        public HomeGeneralBuilder setCtaRegisterUrl(@Nullable String ctaRegisterUrl) {
            general.ctaRegisterUrl = ctaRegisterUrl;
            return this;
        }

        @NonNull
        public HomeGeneralBuilder setCtaLoginUrl(@Nullable String ctaLoginUrl) {
            general.ctaLoginUrl = ctaLoginUrl;
            return this;
        }

        @NonNull
        public HomeGeneral build() {
            return general;
        }
    }
}
