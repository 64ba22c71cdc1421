/*
 * Stores the application status as a Room entity in table init_app_status: an action code, an
 * optional message and url, and a count. The id primary key defaults to 0 and no constructor
 * changes it, so each insert uses key 0. The same object can travel as a Parcelable, but only
 * action, message, url and count are parceled.
 */
package com.dalrera.android.services.common.api.data;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class contains information about the Status of the application and action to be performed.
 */
@Entity(tableName = "init_app_status")
public class Status implements Parcelable {

    @IntDef({ACTION_OK, ACTION_SHOULD_WORK, ACTION_UPGRADE_MODE_RECOMMENDED, ACTION_UPGRADE_MODE_MANDATORY, ACTION_NOT_COMPATIBLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {}

    public static final int ACTION_OK = 0;
    public static final int ACTION_SHOULD_WORK = 1;
    public static final int ACTION_UPGRADE_MODE_RECOMMENDED = 2;
    public static final int ACTION_UPGRADE_MODE_MANDATORY = 3;
    public static final int ACTION_NOT_COMPATIBLE = 4;


    /**
     * Single primary row
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    public int id = 0;


    //region ///////////////////////////////// VARIABLES /////////////////////////////////////////////////////////////////////////////

    @ActionType
    @ColumnInfo(name = "app_action")
    public final int action;
    @Nullable
    @ColumnInfo(name = "message")
    public final String message;
    @Nullable
    @ColumnInfo(name = "url")
    public final String url;
    @ColumnInfo(name = "count")
    public final int  count;

    @Ignore
    public int displayCount;

    //endregion

    //region ///////////////////////////////// CTORS /////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Status(@ActionType int action, @Nullable String message, @Nullable String url, int count) {
        this.action = action;
        this.message = message;
        this.url = url;
        this.count = count;
    }

    //endregion

    //region ///////////////////////////////// OVERRIDES /////////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns an empty string, so no status field appears when the object is printed.
        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order Status(Parcel) reads them. Because id and displayCount
        // are not written, the copy read back has both at 0.
        dest.writeInt(this.action);
        dest.writeString(this.message);
        dest.writeString(this.url);
        dest.writeInt(this.count);
    }

    protected Status(Parcel in) {
        this.action = in.readInt();
        this.message = in.readString();
        this.url = in.readString();
        this.count = in.readInt();
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    // endregion
}
