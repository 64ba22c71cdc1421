/*
 * Wraps one application record from WsApplicationData together with device state. The constructor
 * copies the record's fields, asks PackageUtils whether the package is installed and launchable,
 * and builds a Uri from a string resource. These values are captured once at construction and the
 * fields are final, so a later install or removal is not reflected. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order so that CREATOR can rebuild the object
 * from a Parcel.
 */
package com.dalrera.android.services.core.sfr.api.data;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import core.sfr.R;
import core.sfr.util.PackageUtils;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;

import java.util.Locale;

/**
 * Class defining the Application that IS  provided in the api
 */

public class Application extends WsApplicationData implements Parcelable {

    public static final Creator<Application> CREATOR = new Creator<Application>() {
        @Override
        public Application createFromParcel(Parcel in) {
            return new Application(in);
        }

        @Override
        public Application[] newArray(int size) {
            return new Application[size];
        }
    };

    //region FIELDS
    public final boolean isInstalled;

    public final boolean isLaunchable;

    @NonNull
    public final Uri downloadUri;
    //endregion

    //region CONSTRUCTOR
    public Application(@NonNull Context context, @NonNull WsApplicationData item) {
        this.appName = item.getAppName();
        this.order = item.getOrder();
        this.description = item.getDescription();
        this.appIconUrl = item.getAppIconUrl();
        this.packageName = item.getPackageName();
        // Both checks read this.packageName, so they must stay after that field is copied from
        // item.
        this.isInstalled = PackageUtils.isPackageInstalled(context, this.packageName);
        this.isLaunchable = PackageUtils.canLaunchPackage(context, this.packageName);
        String uriFormat = context.getString(R.string.dalrera_common_store_app_details_uri);
        // The package name fills the format's placeholder, and Locale.US keeps the formatting
        // independent of the device language.
        this.downloadUri = Uri.parse(String.format(Locale.US, uriFormat, packageName));
    }
    //endregion

    //region OVERRIDE
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as the bytes 1 or 0, and any non-zero byte is read back as true.
        dest.writeByte(this.isInstalled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLaunchable ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.downloadUri, flags);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeInt(this.order);
        dest.writeString(this.description);
        dest.writeString(this.appIconUrl);
    }

    protected Application(Parcel in) {
        this.isInstalled = in.readByte() != 0;
        this.isLaunchable = in.readByte() != 0;
        Uri androidXUri = in.readParcelable(Uri.class.getClassLoader());
        // A missing Uri falls back to Uri.EMPTY and a missing package name to an empty string, so
        // downloadUri keeps its @NonNull contract and packageName is never null after unparceling.
        this.downloadUri = androidXUri == null ? Uri.EMPTY : androidXUri;
        String name = in.readString();
        this.packageName = name == null ? "" : name;
        this.appName = in.readString();
        this.order = in.readInt();
        this.description = in.readString();
        this.appIconUrl = in.readString();
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
    //endregion
}
