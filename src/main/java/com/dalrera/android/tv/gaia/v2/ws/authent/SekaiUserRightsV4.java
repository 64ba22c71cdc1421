/*
 * Holder of v4 user rights that Gson can deserialize and that Android can parcel: a nested
 * SekaiUserRightsV4RMCSport object, nullable startover and npvr flags, a status string and a raw
 * geolocation string. getGeolocationStatus maps that string to the nested GeolocationStatus enum.
 * The nested object is parcelled through its own writeToParcel, so the write and read sequences in
 * both classes must stay matched.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SekaiUserRightsV4 implements Parcelable {

    @SerializedName("rmcsport")
    @Nullable
    private SekaiUserRightsV4RMCSport rmcsport;

    @SerializedName("startover")
    @Nullable
    private Boolean startover;

    @SerializedName("npvr")
    @Nullable
    private Boolean npvr;

    @SerializedName("status")
    @Nullable
    private String status;

    /**
     * Kept as the raw server string; read it through getGeolocationStatus, which returns UNDEF for
     * any value outside the four recognized ones.
     */
    @SerializedName("geolocation")
    @Nullable
    private String geolocation;

    public SekaiUserRightsV4() {
    }

    public void setRmcsport(@Nullable SekaiUserRightsV4RMCSport rmcsport) {
        this.rmcsport = rmcsport;
    }

    public void setStartover(@Nullable Boolean startover) {
        this.startover = startover;
    }

    @Nullable
    public Boolean getNpvr() {
        return npvr;
    }

    @Nullable
    public SekaiUserRightsV4RMCSport getRmcsport() {
        return rmcsport;
    }

    @Nullable
    public Boolean getStartover() {
        return startover;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Requires the exact same class, then compares rmcsport through
        // SekaiUserRightsV4RMCSport.equals, followed by startover, npvr and status, each
        // null-safe.
        if (o == null || SekaiUserRightsV4.class != o.getClass())
            return false;

        SekaiUserRightsV4 that = (SekaiUserRightsV4) o;

        if (rmcsport != null ? !rmcsport.equals(that.rmcsport) : that.rmcsport != null)
            return false;
        if (startover != null ? !startover.equals(that.startover) : that.startover != null)
            return false;
        if (npvr != null ? !npvr.equals(that.npvr) : that.npvr != null)
            return false;
        return status != null ? status.equals(that.status) : that.status == null;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

    /**
     * Get geolocation information for the subscriber. May be UNDEF if no valid information.
     */
    @NonNull
    public GeolocationStatus getGeolocationStatus() {
        // Null is mapped to UNDEF before any string call, so equalsIgnoreCase is never invoked on
        // null.
        if (geolocation == null) {
            return GeolocationStatus.UNDEF;
        } else if (geolocation.equalsIgnoreCase("OK")) {
            return GeolocationStatus.OK;
        } else if (geolocation.equalsIgnoreCase("FRAUD")) {
            return GeolocationStatus.FRAUD;
        } else if (geolocation.equalsIgnoreCase("COUNTRY")) {
            return GeolocationStatus.COUNTRY;
        } else if (geolocation.equalsIgnoreCase("ANONYM")) {
            return GeolocationStatus.ANONYM;
        } else {
            return GeolocationStatus.UNDEF;
        }
    }

    @Override
    public int hashCode() {
        // Folds five fields with multiplier 31, using 0 for nulls; with only status set to "A"
        // (hash 65), the steps give 0, 0, 0, 65 and then 31 × 65 = 2015.
        int result = rmcsport != null ? rmcsport.hashCode() : 0;
        result = 31 * result + (startover != null ? startover.hashCode() : 0);
        result = 31 * result + (npvr != null ? npvr.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (geolocation != null ? geolocation.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static final Parcelable.Creator<com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4> CREATOR = new Parcelable.Creator<com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4>() {
        @SuppressWarnings({"unchecked"})
        public com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4 createFromParcel(Parcel in) {
            return new com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4(in);
        }

        public com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4[] newArray(int size) {
            return new com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4[size];
        }
    };

    /**
     * Writes every field, geolocation included, in the order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable records the class name before the nested fields, so a null rmcsport is
        // written as null and read back as null.
        out.writeParcelable(this.rmcsport, flags);
        out.writeValue(this.startover);
        out.writeValue(this.npvr);
        out.writeString(this.status);
        out.writeString(this.geolocation);
    }

    protected SekaiUserRightsV4(Parcel in) {
        // This class loader lets readParcelable resolve the class name that writeParcelable
        // recorded and find that class's CREATOR.
        this.rmcsport = in.readParcelable(com.dalrera.android.tv.gaia.v2.ws.authent.SekaiUserRightsV4RMCSport.class.getClassLoader());
        this.startover = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.npvr = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.status = in.readString();
        this.geolocation = in.readString();
    }

    public void setNpvr(@Nullable Boolean npvr) {
        this.npvr = npvr;
    }

    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    /**
     * Only stores the raw string; getGeolocationStatus re-evaluates it on every call, so no cached
     * status needs updating.
     */
    public void setGeolocation(@Nullable String geolocation) { this.geolocation = geolocation; }

    @Nullable
    public String getGeolocation() { return geolocation; }

    /**
     * UNDEF covers both a missing geolocation and any unrecognized text; the other four constants
     * match the strings compared case-insensitively in getGeolocationStatus.
     */
    public enum GeolocationStatus {
        UNDEF,
        OK,
        FRAUD,
        COUNTRY,
        ANONYM
    }
}
