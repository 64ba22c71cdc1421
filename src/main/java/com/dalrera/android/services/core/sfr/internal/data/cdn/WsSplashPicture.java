/*
 * A Room entity for one splash image, identified by splash version, image index, language and
 * orientation, and optionally holding the image bytes. It is also Parcelable, so it can be passed
 * between Android components, and the parcel writes and reads its fields in the same fixed order.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The four columns together form the key, so two pictures clash only when version, index, language
 * and orientation all match.
 */
@Entity(
        tableName = "dalrera_core_sfr_splash_pictures",
        primaryKeys = {"version", "image_index", "language", "orientation"}
)
public class WsSplashPicture implements Parcelable {

    public final int version;

    @ColumnInfo(name="image_index")
    public final int index;

    @NonNull
    public final String language;

    @NonNull
    public final String orientation;

    public byte[] image = null;

    // @Ignore makes Room build instances through the five-argument constructor. This one is for
    // callers that have no image yet and leaves image null.
    @Ignore
    public WsSplashPicture(int version, int index, @NonNull String language, @NonNull String orientation) {
        this(version, index, language, orientation, null);
    }

    public byte[] getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    @NonNull
    public String getOrientation() {
        return orientation;
    }

    public int getVersion() {
        return version;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeInt(this.index);
        dest.writeString(this.language);
        dest.writeString(this.orientation);
        // writeByteArray accepts null, and createByteArray on the read side returns null for it,
        // so an image that is not yet loaded survives the round trip.
        dest.writeByteArray(this.image);
    }

    public WsSplashPicture(int version, int index, @NonNull String language, @NonNull String orientation, @Nullable byte[] image) {
        this.version = version;
        this.index = index;
        this.language = language;
        this.orientation = orientation;
        this.image = image;
    }

    protected WsSplashPicture(Parcel in) {
        this.version = in.readInt();
        this.index = in.readInt();
        String languageString = in.readString();
        // A null string read from the parcel becomes "" so the @NonNull contract on language and
        // orientation still holds.
        this.language = (languageString != null) ? languageString : "";
        String orientationString = in.readString();
        this.orientation = (orientationString != null) ? orientationString : "";
        this.image = in.createByteArray();
    }

    public static final Parcelable.Creator<WsSplashPicture> CREATOR = new Parcelable.Creator<WsSplashPicture>() {
        @Override
        public WsSplashPicture createFromParcel(Parcel source) {
            return new WsSplashPicture(source);
        }

        @Override
        public WsSplashPicture[] newArray(int size) {
            return new WsSplashPicture[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
