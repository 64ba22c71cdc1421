/*
 * Holder of v2 user rights that Gson can deserialize and that Android can parcel: an rmcsport
 * string, nullable startover and npvr flags, and a status string. Instances come from JSON through
 * the SerializedName keys, from the no-argument constructor plus setters, or from a Parcel through
 * CREATOR. equals and hashCode cover all four fields, so a copy rebuilt from a Parcel compares
 * equal to its source.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SekaiUserRightsV2 implements Parcelable {

    @SerializedName("rmcsport")
    @Nullable
    private String rmcsport;

    /**
     * Boolean instead of boolean, so an absent JSON key stays null and stays distinct from false;
     * writeValue and readValue carry that null across a Parcel.
     */
    @SerializedName("startover")
    @Nullable
    private Boolean startover;

    @SerializedName("npvr")
    @Nullable
    private Boolean npvr;

    @SerializedName("status")
    @Nullable
    private String status;

    public SekaiUserRightsV2() {
    }

    public void setRmcsport(@Nullable String rmcsport) {
        this.rmcsport = rmcsport;
    }

    public void setStartover(@Nullable Boolean startover) {
        this.startover = startover;
    }

    @Nullable
    public String getRmcsport() {
        return rmcsport;
    }

    @Nullable
    public Boolean getStartover() {
        return startover;
    }

    @Nullable
    public String getStatus() {
        return status;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Requires the exact same class, not a subclass, then compares each field with null-safe
        // equality, where two nulls match.
        if (o == null || SekaiUserRightsV2.class != o.getClass())
            return false;

        SekaiUserRightsV2 sekaiUserRightsV2 = (SekaiUserRightsV2) o;

        if (rmcsport != null ? !rmcsport.equals(sekaiUserRightsV2.rmcsport) : sekaiUserRightsV2.rmcsport != null)
            return false;
        if (startover != null ? !startover.equals(sekaiUserRightsV2.startover) : sekaiUserRightsV2.startover != null)
            return false;
        if (npvr != null ? !npvr.equals(sekaiUserRightsV2.npvr) : sekaiUserRightsV2.npvr != null)
            return false;
        return status != null ? status.equals(sekaiUserRightsV2.status) : sekaiUserRightsV2.status == null;
    }

    @Override
    public int hashCode() {
        // Multiplier 31 with 0 for each null field; when all four fields are null, every step
        // gives 31 × 0 + 0, so the result is 0.
        int result = rmcsport != null ? rmcsport.hashCode() : 0;
        result = 31 * result + (startover != null ? startover.hashCode() : 0);
        result = 31 * result + (npvr != null ? npvr.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static final Parcelable.Creator<SekaiUserRightsV2> CREATOR = new Parcelable.Creator<SekaiUserRightsV2>() {
        @SuppressWarnings({
                "unchecked"
        })
        public SekaiUserRightsV2 createFromParcel(Parcel in) {
            return new SekaiUserRightsV2(in);
        }

        public SekaiUserRightsV2[] newArray(int size) {
            return new SekaiUserRightsV2[size];
        }
    };

    /**
     * The write order must match the read order in the Parcel constructor: rmcsport, startover,
     * npvr, status. writeValue records a type tag for the Booleans, which lets it store null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.rmcsport);
        out.writeValue(this.startover);
        out.writeValue(this.npvr);
        out.writeString(this.status);
    }

    protected SekaiUserRightsV2(Parcel in) {
        this.rmcsport = in.readString();
        // The cast holds because writeToParcel put a Boolean or null at this position.
        this.startover = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.npvr = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.status = in.readString();
    }

    @Nullable
    public Boolean getNpvr() {
        return npvr;
    }

    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    public void setNpvr(@Nullable Boolean npvr) {
        this.npvr = npvr;
    }
}
