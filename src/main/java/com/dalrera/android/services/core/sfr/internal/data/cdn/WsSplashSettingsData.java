/*
 * Holds the splash screen settings parsed from the WS-CDN feed and stored as one Room row keyed by
 * splash_version. It carries lists of countries, sizes, orientations and image names, plus a local
 * splashRun counter. getImageIndex rotates through the images according to that counter, and
 * isValid checks that every field needed for display is present. Parcelable support lets the
 * settings travel between Android components, with writeToParcel and the Parcel constructor using
 * the same field order.
 */
package com.dalrera.android.services.core.sfr.internal.data.cdn;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

@Entity(
        tableName = "dalrera_core_sfr_splash_settings"
)
public class WsSplashSettingsData implements Parcelable {

    private final static Logger LOGGER = LoggerFactory.getLogger(WsSplashSettingsData.class);

    /**
     * The primary key stays null until the feed or a setter supplies a version.
     */
    @Expose
    @SerializedName("splash_version")
    @ColumnInfo(name = "splash_version")
    @PrimaryKey
    private Integer splashVersion = null;

    /**
     * The JSON key "country" fills this field, even though the field is named language.
     */
    @Expose
    @SerializedName("country")
    private List<String> language = new ArrayList<>();

    @Expose
    @SerializedName("size")
    private List<String> size = new ArrayList<>();

    @Expose
    @SerializedName("orientation")
    private List<String> orientation = new ArrayList<>();

    @Expose
    @SerializedName("image")
    private List<String> images = new ArrayList<>();

    /**
     * This field has no Gson annotations. It is stored in the splash_run column and changed only
     * through setSplashRun.
     */
    @ColumnInfo(name = "splash_run")
    private int splashRun = 0; // How many times the splash has been displayed this current version.

    public WsSplashSettingsData() {}

    public Integer getSplashVersion() {
        return splashVersion;
    }

    /**
     * A missing version is reported as 0, so callers can compare versions without a null check.
     */
    public int getSplashVersionInt() {
        return (splashVersion != null) ? splashVersion : 0;
    }

    public int getSplashRun() {
        return splashRun;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getLanguage() {
        return language;
    }

    public List<String> getOrientation() {
        return orientation;
    }

    public List<String> getSize() {
        return size;
    }

    /**
     * Deduce the image index from the {@link #splashRun}
     * @return the image index.
     */
    public int getImageIndex() {
        if (images != null) {
            int imageCount = images.size();
            if (imageCount > 0) {
                // The counter is shifted back by one, and adding imageCount first keeps the sum
                // non-negative when splashRun is 0. With 3 images, splashRun values 0, 1, 2 and 3
                // give indexes 2, 0, 1 and 2. A null or empty image list gives 0.
                return (splashRun + imageCount - 1) % imageCount;
            }
        }
        return 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue accepts a null Integer. The constructor reads it back with readValue in the
        // same position.
        dest.writeValue(this.splashVersion);
        dest.writeStringList(this.language);
        dest.writeStringList(this.size);
        dest.writeStringList(this.orientation);
        dest.writeStringList(this.images);
        dest.writeInt(this.splashRun);
    }

    protected WsSplashSettingsData(Parcel in) {
        // The reads must stay in the write order of writeToParcel. A null list written there comes
        // back as null from createStringArrayList.
        this.splashVersion = (Integer) in.readValue(Integer.class.getClassLoader());
        this.language = in.createStringArrayList();
        this.size = in.createStringArrayList();
        this.orientation = in.createStringArrayList();
        this.images = in.createStringArrayList();
        this.splashRun = in.readInt();
    }

    public static final Parcelable.Creator<WsSplashSettingsData> CREATOR = new Parcelable.Creator<WsSplashSettingsData>() {
        @Override
        public WsSplashSettingsData createFromParcel(Parcel source) {
            return new WsSplashSettingsData(source);
        }

        @Override
        public WsSplashSettingsData[] newArray(int size) {
            return new WsSplashSettingsData[size];
        }
    };

    /**
     *
     * @return true if the data can be used to display the splash screen. Else, false.
     */
    public boolean isValid() {
        // The lists start out empty, but a setter, a parcel or deserialization can leave them
        // null. Empty lists still count as valid here.
        return (splashVersion != null && language != null && size != null && orientation != null && images != null);
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setLanguage(List<String> language) {
        this.language = language;
    }

    public void setOrientation(List<String> orientation) {
        this.orientation = orientation;
    }

    public void setSize(List<String> size) {
        this.size = size;
    }

    public void setSplashRun(int splashRun) {
        this.splashRun = splashRun;
    }

    public void setSplashVersion(Integer splashVersion) {
        this.splashVersion = splashVersion;
    }


    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
