/*
 * A from/to pair of strings, stored as given with no parsing or format check. The values can be
 * changed through the public setters on the class itself or through the nested builder, which
 * writes into one shared instance. For Parcel transport, from is written before to, and the Parcel
 * constructor reads them back in that order.
 */
package com.welvelia.android.selfcare.ott.model.ott;

import android.os.Parcel;
import android.os.Parcelable;

import app.ott.ws.builder.Builder;

import java.io.Serializable;

public class OttValidity implements Serializable, Parcelable {

    public OttValidity() {
    }

    public static OttValidityBuilder builder() {
        return new OttValidityBuilder();
    }

    public static OttValidityBuilder toBuilder(OttValidity validity) {
        return new OttValidityBuilder(validity);
    }

    /**
     * The getters come before the field declarations, which Java allows.
     */
    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    private String from;
    private String to;

    @Override
    public String toString() {
        return OttValidity.class.getSimpleName() + "={" +
            "from=" + from + ", "
            + "to=" + to + ", "
            + "}";
    }

    /**
     * Unlike the other model classes here, validity also has public setters, so it can be changed
     * after build().
     */
    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    //////////////////////
    // --- Parcelable --//
    //////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // from must be written before to, matching the order in which the Parcel constructor reads
        // them.
        dest.writeString(this.from);
        dest.writeString(this.to);
    }

    protected OttValidity(Parcel in) {
        this.from = in.readString();
        this.to = in.readString();
    }

    /**
     * OttVoucher reads a nested validity with readParcelable, and Android locates this CREATOR to
     * do it.
     */
    public static final Creator<OttValidity> CREATOR = new Creator<OttValidity>() {
        @Override
        public OttValidity createFromParcel(Parcel source) {
            return new OttValidity(source);
        }

        @Override
        public OttValidity[] newArray(int size) {
            return new OttValidity[size];
        }
    };

    public static class OttValidityBuilder implements Builder<OttValidity> {

        private OttValidity validity;

        protected OttValidityBuilder() {
            this.validity = new OttValidity();
        }

        protected OttValidityBuilder(OttValidity validity) {
            this.validity = validity;
        }

        /**
         * The dateTimeStr parameter is stored verbatim; a null or malformed value is accepted.
         */
        public OttValidityBuilder setFrom(String dateTimeStr) {
            this.validity.from = dateTimeStr;
            return this;
        }

        public OttValidityBuilder setTo(String dateTimeStr) {
            this.validity.to = dateTimeStr;
            return this;
        }

        @Override
        public OttValidity build() {
            return this.validity;
        }

        @Override
        public boolean isInitialized() {
            return true;
        }
    }

}
