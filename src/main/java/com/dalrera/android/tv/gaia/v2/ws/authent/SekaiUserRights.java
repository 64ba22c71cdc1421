/*
 * Holds user rights that Gson reads from JSON through the SerializedName keys. Every field is
 * nullable, so a key missing from the JSON stays null. Instances move between Android components
 * as Parcelables. equals and hashCode compare all four fields with null-safe checks. writeToParcel
 * and the Parcel constructor must handle the fields in the same order (rmcsport, startover, npvr,
 * status), because a Parcel carries values by position and not by name.
 */
package com.dalrera.android.tv.gaia.v2.ws.authent;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class SekaiUserRights implements Parcelable {

    /**
     * Raw string from the rmcsport key, or null when the key is absent.
     */
    @SerializedName(value = "rmcsport")
    @Nullable
    private String rmcsport;

    /**
     * Specify if the user has some specific rights for StartOver contents
     */
    @SerializedName(value = "startover")
    @Nullable
    private Boolean startover;

    /**
     * Specify if the user has some specific rights for nPVR contents
     */
    @SerializedName(value = "npvr")
    @Nullable
    private Boolean npvr;

    /**
     * User authentication status
     */
    @SerializedName(value = "status")
    @Nullable
    private String status;

    @Nullable
    public String getRmcsport() {
        return rmcsport;
    }

    public void setRmcsport(@Nullable String rmcsport) {
        this.rmcsport = rmcsport;
    }

    @Nullable
    public Boolean getStartover() {
        return startover;
    }

    public void setStartover(@Nullable Boolean startover) {
        this.startover = startover;
    }

    @Nullable
    public Boolean getNpvr() {
        return npvr;
    }

    public void setNpvr(@Nullable Boolean npvr) {
        this.npvr = npvr;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SekaiUserRights rights = (SekaiUserRights) o;

        if (rmcsport != null ? !rmcsport.equals(rights.rmcsport) : rights.rmcsport != null)
            return false;
        if (startover != null ? !startover.equals(rights.startover) : rights.startover != null)
            return false;
        if (npvr != null ? !npvr.equals(rights.npvr) : rights.npvr != null)
            return false;
        return status != null ? status.equals(rights.status) : rights.status == null;

    }

    @Override
    public int hashCode() {
        // Each field is folded in with the 31 multiplier and a null field adds 0, so rights with
        // all four fields null hash to 0.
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rmcsport);
        // The Boolean fields use writeValue because it records a type tag before the value, so a
        // null right comes back as null instead of false.
        dest.writeValue(this.startover);
        dest.writeValue(this.npvr);
        dest.writeString(this.status);
    }

    /**
     * Gson uses a no-argument constructor when one exists, and callers can also fill an instance
     * through the setters.
     */
    public SekaiUserRights() {
    }

    protected SekaiUserRights(Parcel in) {
        this.rmcsport = in.readString();
        // readValue returns either null or the Boolean that writeValue recorded, and the cast
        // matches that tag.
        this.startover = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.npvr = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.status = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel. newArray
     * only allocates an array of nulls of the given size.
     */
    public static final Creator<SekaiUserRights> CREATOR = new Creator<SekaiUserRights>() {
        @Override
        public SekaiUserRights createFromParcel(Parcel source) {
            return new SekaiUserRights(source);
        }

        @Override
        public SekaiUserRights[] newArray(int size) {
            return new SekaiUserRights[size];
        }
    };
}
