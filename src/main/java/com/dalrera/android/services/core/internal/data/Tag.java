/*
 * Represents one tag as a Room row, a Gson payload and an Android Parcelable at once. Its fields
 * are public and also have accessors. writeToParcel and the Parcel constructor move the fields in
 * a fixed order, and CREATOR is how Android rebuilds a Tag from a Parcel.
 */
package com.dalrera.android.services.core.internal.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.util.format.DateFormatter;

/**
 * Wrapping object used in webservice usage
 * Database object used to store tag information
 */
@SuppressWarnings("unused")
@Entity
public class Tag implements Parcelable {

    @Expose(serialize = false)
    @PrimaryKey(autoGenerate = true)
    public long dbId = 0;

    @Expose(serialize = false)
    @ColumnInfo(name = "tag_session_id")
    public long sessionId;

    @Expose
    @SerializedName("ts")
    @ColumnInfo(name = "tag_ts")
    public String ts;

    @Expose
    @SerializedName("type")
    @ColumnInfo(name = "tag_type")
    public String type;

    @Expose
    @SerializedName("key")
    @ColumnInfo(name = "tag_key")
    public String key;

    @Expose
    @SerializedName("value")
    @ColumnInfo(name = "tag_value")
    public String value;

    @Expose
    @SerializedName("kv")
    @ColumnInfo(name = "tag_info")
    public Bundle kvStore;

    @Nullable
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Nullable
    public Bundle getKvStore() {
        return kvStore;
    }

    public void setKvStore(Bundle kvStore) {
        this.kvStore = kvStore;
    }

    /**
     * Never returns null. When no ts is stored, it formats the current time without storing it, so
     * two calls on an unset tag can return different strings.
     */
    @NonNull
    public String getTs() {
        return this.ts != null ? this.ts : DateFormatter.formatTimestamp(System.currentTimeMillis());
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Nullable
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Tag() {
    }

    @Override
    @NonNull
    public String toString() {
        return super.toString();
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in Tag(Parcel) exactly, because Parcel values
     * carry no names. A new field has to be added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.dbId);
        dest.writeLong(this.sessionId);
        dest.writeString(this.ts);
        dest.writeString(this.type);
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeBundle(this.kvStore);
    }

    protected Tag(Parcel in) {
        this.dbId = in.readLong();
        this.sessionId = in.readLong();
        this.ts = in.readString();
        this.type = in.readString();
        this.key = in.readString();
        this.value = in.readString();
        // Passing this class's loader lets the Bundle unmarshal any Parcelable values it holds.
        this.kvStore = in.readBundle(Tag.class.getClassLoader());
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
