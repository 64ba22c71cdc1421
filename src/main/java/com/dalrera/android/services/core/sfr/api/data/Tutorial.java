/*
 * Holds a tutorial's id, type and downloaded flag, with getters, setters and Parcelable support.
 * Only id and type cross a parcel: they are written as a long and then an int, and read back in
 * that order. A copy built by CREATOR therefore starts with downloaded set to false.
 */
package com.dalrera.android.services.core.sfr.api.data;

import android.arch.persistence.room.ColumnInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class defining the Tutorial that IS  provided in the api
 */

public class Tutorial implements Parcelable {

    //region ANNOTATION
    @Retention(RetentionPolicy.SOURCE)
    public @interface TutorialType {}
    //endregion

    //region CONSTANT
    public static final int TYPE_BACKGROUND = 0;

    /**
     * These two values are meant for TutorialType. That marker is source-retained, so it is
     * dropped at compile time and adds no runtime check; the constructor and setType accept any
     * int.
     */
    public static final int TYPE_WIRE_FRAME = 1;
    //endregion

    public static final Creator<Tutorial> CREATOR = new Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel in) {
            return new Tutorial(in);
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };

    //region CONSTRUCTOR
    public Tutorial(long id, @TutorialType int type) {
        this.id = id;
        this.type = type;
    }
    //endregion

    //region FIELDS

    @ColumnInfo(name = "tutorial_id")
    private long id;

    private int type;

    /**
     * Defaults to false, and only setDownloaded changes it.
     */
    private boolean downloaded;

    //endregion

    //region GETTERS
    public long getId() {
        return id;
    }

    @TutorialType
    public int getType() {
        return type;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
    //endregion

    //region SETTERS
    public void setId(long id) {
        this.id = id;
    }

    public void setType(@TutorialType int type) {
        this.type = type;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
    //endregion

    //region OVERRIDE
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.type);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, so changing one side without the
     * other misreads the parcel.
     */
    protected Tutorial(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
    //endregion
}
