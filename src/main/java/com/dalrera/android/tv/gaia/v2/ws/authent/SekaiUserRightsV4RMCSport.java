/*
 * Model of the rmcsport object inside v4 user rights, deserialized by Gson and parcelable by
 * Android, with nullable url, offer and status strings. SekaiUserRightsV4 embeds it through
 * writeParcelable and readParcelable, which call this class's writeToParcel and CREATOR. Its
 * equals decides whether two SekaiUserRightsV4 objects match on rmcsport.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SekaiUserRightsV4RMCSport implements Parcelable {

    @SerializedName("url")
    @Nullable
    private String url;

    @SerializedName("offer")
    @Nullable
    private String offer;

    @SerializedName("status")
    @Nullable
    private String status;


    /**
     * No-argument constructor for deserialization and for building through setters; every field
     * starts null.
     */
    public SekaiUserRightsV4RMCSport() {
    }

    @Nullable
    public String getOffer() {
        return offer;
    }

    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    public String getUrl() {
        return url;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Requires the exact same class, then compares url, offer and status null-safely, where
        // two nulls count as equal.
        if (o == null || SekaiUserRightsV4RMCSport.class != o.getClass())
            return false;

        SekaiUserRightsV4RMCSport that = (SekaiUserRightsV4RMCSport) o;

        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        if (offer != null ? !offer.equals(that.offer) : that.offer != null)
            return false;
        return status != null ? status.equals(that.status) : that.status == null;
    }

    @Override
    public int hashCode() {
        // Combines url, offer and status with multiplier 31, with 0 standing for null; with only
        // url set to "a" (hash 97), the result is 97 × 31 × 31 = 93217.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (offer != null ? offer.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static final Parcelable.Creator<com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4RMCSport> CREATOR = new Parcelable.Creator<com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4RMCSport>() {
        @SuppressWarnings({"unchecked"})
        public com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4RMCSport createFromParcel(Parcel in) {
            return new com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4RMCSport(in);
        }

        public com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4RMCSport[] newArray(int size) {
            return new com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4RMCSport[size];
        }
    };

    /**
     * Writes three strings in the order url, offer, status; the Parcel constructor must read them
     * in that same order, because a Parcel stores no field names.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.url);
        out.writeString(this.offer);
        out.writeString(this.status);
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them; a null written as a string
     * comes back as null.
     */
    protected SekaiUserRightsV4RMCSport(Parcel in) {
        this.url = in.readString();
        this.offer = in.readString();
        this.status = in.readString();
    }

    public void setOffer(@Nullable String offer) {
        this.offer = offer;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

}
