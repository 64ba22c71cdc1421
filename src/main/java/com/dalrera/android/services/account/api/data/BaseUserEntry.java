package com.dalrera.android.services.account.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.info.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * User extra information. A user information is
 * identified by a type and internal key/value pairs.
 */
public class BaseUserEntry implements Parcelable {

    /**
     * The user entry type.
     */
    @NonNull
    public final String type;

    /**
     * Key value pair.
     */
    @Nullable
    public final Map<String, String> userEntrySet;

    /**
     * Create a new instance.
     *
     * @param type         the user information type. Should not be null
     * @param userEntrySet the map of key/value pair.
     */
    public BaseUserEntry(@NonNull String type, @Nullable Map<String, String> userEntrySet) {
        this.type = type;
        this.userEntrySet = userEntrySet;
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
        parcel.writeString(type);
        // The count is written even for a null map, so the reader always finds an int; a null map
        // is read back as an empty one.
        parcel.writeInt(userEntrySet != null ? userEntrySet.size() : 0);
        if (userEntrySet != null) {
            for (Map.Entry<String, String> entry : userEntrySet.entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }
    }

    /**
     * Fields are read in the order writeToParcel wrote them: type, count, then alternating keys
     * and values.
     */
    protected BaseUserEntry(Parcel in) {
        this.type = StringUtils.nullToEmpty(in.readString());
        int mapSize = in.readInt();
        this.userEntrySet = new HashMap<>(mapSize);
        for (int i = 0; i < mapSize; i++) {
            String key = in.readString();
            String value = in.readString();
            // Entries with a null key are dropped and null values become "", so the rebuilt map
            // may be smaller than the written count.
            if (key != null) {
                userEntrySet.put(key, StringUtils.nullToEmpty(value));
            }
        }
    }

    public static final Parcelable.Creator<BaseUserEntry> CREATOR = new Parcelable.Creator<BaseUserEntry>() {
        @Override
        public BaseUserEntry createFromParcel(Parcel source) {
            return new BaseUserEntry(source);
        }

        @Override
        public BaseUserEntry[] newArray(int size) {
            return new BaseUserEntry[size];
        }
    };
}
