/*
 * Maps quality labels to four levels and carries them through Android Parcels by constant name.
 */
package com.dalrera.android.tv.v2.model.content;

import android.os.Parcel;
import android.os.Parcelable;

public enum VIDEO_QUALITY implements Parcelable {
    SD,
    HD,
    HD_PLUS,
    ULTRA_HD;

    public static VIDEO_QUALITY fromString(String videoQuality) {
        // Starts at SD, so null or any unmatched label gives SD. Matching ignores case, e.g. "HD+"
        // gives HD_PLUS and "FHD" gives SD.
        VIDEO_QUALITY result = SD;

        if (videoQuality != null) {
            if (videoQuality.equalsIgnoreCase("hd")) {
                result = HD;
            } else if (videoQuality.equalsIgnoreCase("hd+")) {
                result = HD_PLUS;
            } else if (videoQuality.equalsIgnoreCase("4k")) {
                result = ULTRA_HD;
            }
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the constant name, which createFromParcel reads back with valueOf.
        dest.writeString(this.name());
    }

    public static final Creator<VIDEO_QUALITY> CREATOR = new Creator<VIDEO_QUALITY>() {
        @Override
        public VIDEO_QUALITY createFromParcel(Parcel source) {
            String s = source.readString();
            if (s != null) {
                // An unknown name makes valueOf throw, which is caught, so this returns null, as
                // it does for a null string.
                try {
                    return VIDEO_QUALITY.valueOf(s);
                } catch (Exception | Error e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public VIDEO_QUALITY[] newArray(int size) {
            return new VIDEO_QUALITY[size];
        }
    };
}
